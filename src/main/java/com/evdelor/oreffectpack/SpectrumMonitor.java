/*
 * Analyses audio without changing it. apply copies each incoming block into a pending list, then
 * cuts 256-frame windows from it, one window per hop of roughly 0.2 s. For each window it runs a
 * 128-bin DFT per channel and averages the bins into 128 logarithmic bands. Left-channel band
 * levels go to spectrumQueue, right-channel levels to phaseQueue, and the frame's playTime to
 * timeQueue, all in the same order. A display thread drains them through pollMagnitudes and
 * pollPhases. startPlay and stopPlay reset this state and send start or stop events to the
 * registered ParameterListeners.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.WriteInterface;

import java.util.Vector;

import javax.swing.event.EventListenerList;

public class SpectrumMonitor extends Undo implements EffectInterface
{
   /**
    * The three queues are shared with the panel's paint thread. The two spectrum queues are locked
    * on themselves for each add, poll or clear.
    */
   transient Vector spectrumQueue = new Vector(0);
   transient Vector phaseQueue = new Vector(0);
   /**
    * One playTime entry per queued frame, so entry i gives the audio time of spectrum i.
    */
   transient Vector timeQueue = new Vector(0);
   /**
    * Returned by both polls whenever their queue is empty. It holds 256 zeros, while the real
    * frames hold 128 values.
    */
   private transient double[] emptySpectrum;
   private transient double[] magnitudes = null;
   private transient double[] phases = null;
   transient double playTime;
   /**
    * DFT accumulators. Only indices below 128 are summed into, but all 256 are cleared between
    * frames.
    */
   private transient double[] leftReal = new double[256];
   private transient double[] rightReal = new double[256];
   private transient double[] leftImag = new double[256];
   private transient double[] rightImag = new double[256];
   /**
    * Number of extra 256-frame units skipped after each analysed window.
    */
   private transient int blockShift;
   private transient boolean initialized;
   /**
    * Read position, counted in interleaved samples, within the oldest block in pendingBlocks.
    */
   private transient int sampleIndex;
   transient boolean playing;
   private transient float sampleRate;
   /**
    * Band index for each DFT bin. Rebuilt when bandsReady is false, which happens after each
    * startPlay.
    */
   private transient int[] bandOfBin;
   private transient boolean bandsReady;
   /**
    * Number of bins mapped to each band, used to average them. Bands that get no bins stay 0 and
    * are never divided by.
    */
   private transient int[] binsPerBand;
   /**
    * 0 uses both channels, 1 only left, 2 only right. This follows the tests in apply and in the
    * panel.
    */
   transient int mode;
   private transient String language;
   private transient Translator settings;
   private transient Vector pendingBlocks;
   EventListenerList listeners;

   public SpectrumMonitor()
   {
      pendingBlocks = new Vector(0);
      blockShift = 0;
      this.initialized = false;
      mode = 0;
      language = (new LongArrayStringDecoder(new long[] { -6481627138822383546L, -4387448050672060813L })).toString();
      settings = new Translator();
      settings.load((new LongArrayStringDecoder(new long[] { -5334676122781843813L, -8037846464616474387L, 2719346783429601535L })).toString(), language);
      listeners = new EventListenerList();
      emptySpectrum = new double[256];

      for (int i = 0; i < 256; ++i)
         emptySpectrum[i] = 0.0D;

      playing = false;
      sampleRate = 44100.0F;
      bandOfBin = new int[128];
      bandsReady = false;
      binsPerBand = new int[128];
   }

   public final double[] pollMagnitudes()
   {
      // Takes the oldest left-channel frame off the queue. The emptySpectrum array is shared by
      // every caller that hits an empty queue.
      synchronized (spectrumQueue)
      {
         if (spectrumQueue.size() <= 0)
         {
            return emptySpectrum;
         }
         else
         {
            double[] spectrum = (double[])((double[])spectrumQueue.get(0));
            spectrumQueue.remove(0);
            return spectrum;
         }
      }
   }

   public final double[] pollPhases()
   {
      // Despite the name, these frames hold right-channel band magnitudes, computed like the left
      // ones in apply.
      synchronized (phaseQueue)
      {
         if (phaseQueue.size() <= 0)
         {
            return emptySpectrum;
         }
         else
         {
            double[] spectrum = (double[])((double[])phaseQueue.get(0));
            phaseQueue.remove(0);
            return spectrum;
         }
      }
   }

   public boolean allowsSideChaining()
   {
      return false;
   }

   public boolean startPlay()
   {
      // Clearing pendingBlocks and initialized forces apply to recompute the hop length and to
      // restart framing at sample 0. Clearing bandsReady does the same for the band table at the
      // next sampleRate.
      pendingBlocks.setSize(0);
      initialized = false;
      sampleIndex = 0;
      // Listeners get a start event before playing is set.
      notifyListeners(new SpectrumMonitorEvent(this, this, true));
      playing = true;
      playTime = 0.0D;
      bandsReady = false;
      return true;
   }

   public void stopPlay()
   {
      // Listeners are told to stop first, then every queued frame and time is discarded, so no
      // stale spectrum appears at the next start.
      notifyListeners(new SpectrumMonitorEvent(this, this, false));
      timeQueue.removeAllElements();
      synchronized (spectrumQueue)
      {
         spectrumQueue.removeAllElements();
      }

      synchronized (phaseQueue)
      {
         phaseQueue.removeAllElements();
      }

      playing = false;
   }

   public boolean hasData()
   {
      return pendingBlocks.size() > 0;
   }

   public boolean readObject(ReadInterface ri)
   {
      return true;
   }

   public boolean writeObject(WriteInterface wi)
   {
      return true;
   }

   public void setLanguage(String language)
   {
      this.language = language;
      settings.load((new LongArrayStringDecoder(new long[] { -5334676122781843813L, -8037846464616474387L, 2719346783429601535L })).toString(), this.language);
   }

   private void notifyListeners(SpectrumMonitorEvent change)
   {
      // EventListenerList stores class and listener pairs side by side. Stepping by 2 and reading
      // i + 1 visits each listener.
      Object[] registry = listeners.getListenerList();
      int i = 0;

      while (i < registry.length)
      {
         if (registry[i + 1] instanceof ParameterListener)
            ((ParameterListener)registry[i + 1]).onParameterChanged(change);

         i += 2;
      }
   }

   private int queuedSamples()
   {
      // Counts the samples still unread: the full length of all pending blocks minus what has
      // already been read from the oldest one.
      int total = -sampleIndex;
      for (int i = 0; i < pendingBlocks.size(); ++i)
         total += ((int[])pendingBlocks.get(i)).length;
      return total;
   }

   /**
    * Only samples is used; stereo input is read interleaved from it, with channelCount as the
    * stride.
    */
   public boolean apply(int[] samples, int[] sideChain, int channelCount, int mode, float sampleRate, double position, double start, double finish)
   {
      int[] pending = null;
      this.sampleRate = sampleRate;
      this.mode = mode;
      // About 2^-31, which maps full-scale int samples onto roughly -1 to 1.
      float scale = 4.656613E-10F;
      int j;
      int k;
      if (!bandsReady)
      {
         // Map each of the 128 DFT bins onto logarithmic bands between 20 Hz and 12 kHz
         double[] bandEdge = new double[129];
         int fftSize = 256;
         bandEdge[0] = 20.0D;
         bandEdge[128] = 12000.0D;

         int band = 1;
         int action;
         for (action = band; action < 128; ++action)
            bandEdge[action] = bandEdge[0] * Math.pow(bandEdge[128] / bandEdge[0], (double)action / 128.0D);

          action = 0;
          band = 0;

          for (action = 0; action < 128; ++action)
            binsPerBand[action] = 0;

          action = 0;

          while (true)
         {
            if (action >= 128)
               break;

             // The walk moves on to the band that holds the bin's frequency; band is capped at
             // 127. At 44100 Hz each bin is about 172 Hz wide, so low bands receive no bins.
             while (band < 127 && action * (this.sampleRate / (float)fftSize) >= bandEdge[band + 1])
               ++band;

            // At 44100 Hz, bin 0 (0 Hz) lands in band 0 and bin 1 (about 172 Hz) in band 43. Every
            // bin from 67 (about 11.5 kHz) up to 127 falls in band 127, which gets 61 bins.
            bandOfBin[action] = band;
            ++binsPerBand[band];

            if (band >= 128)
            {
               for (k = action; k < fftSize; ++k)
               {
                  bandOfBin[k] = band - 1;
                  ++binsPerBand[band - 1];
               }
               break;
            }

            ++action;
         }

         bandsReady = true;
      }

      // The copy keeps the frames queued even if the caller reuses its array.
      int[] inBuffer = new int[samples.length];
      System.arraycopy(samples, 0, inBuffer, 0, samples.length);
      pendingBlocks.add(inBuffer);
      if (!initialized)
      {
         blockShift = 0;

         // Hop length is a multiple of 256 samples and at least 0.2 s
         while ((256 + (blockShift << 8)) / sampleRate < 0.2F)
            ++blockShift;

         sampleIndex = 0;
         initialized = true;
      }

      // Bins are cleared here and again after each frame is queued, so every frame is its own
      // window.
      for (j = 0; j < 256; ++j)
      {
         leftReal[j] = 0.0D;
         leftImag[j] = 0.0D;
         rightReal[j] = 0.0D;
         rightImag[j] = 0.0D;
      }

      // Blocks that the last skip passed over are dropped, carrying the offset into the next one.
      while (pendingBlocks.size() > 1 && sampleIndex >= ((int[])pendingBlocks.get(0)).length)
      {
         sampleIndex -= ((int[])pendingBlocks.get(0)).length;
         pendingBlocks.remove(0);
      }

      // After the cleanup above, sampleIndex lies inside this block.
      pending = (int[])((int[])pendingBlocks.get(0));

      // Keeps framing while the queued blocks hold a full 256-frame window.
      while (queuedSamples() >= channelCount * 256)
      {
         for (j = 0; j < 256; ++j)
         {
            // When the window runs off the end of a block, reading continues at sample 0 of the
            // next queued block.
            if (sampleIndex >= pending.length)
            {
               sampleIndex = 0;
               if (pendingBlocks.size() > 0)
               {
                  pendingBlocks.remove(0);
                  if (pendingBlocks.size() > 0)
                     pending = (int[])((int[])pendingBlocks.get(0));
               }
            }

            float leftIn = (float)pending[sampleIndex] * scale;
            // For mono input the right value copies the left one. The right result is still left
            // at 0 further down, because it requires channelCount > 1.
            float rightIn = leftIn;
            if (channelCount > 1)
               rightIn = (float)pending[sampleIndex + 1] * scale;

            for (k = 0; k < 128; ++k)
            {
               // Angle 2πjk/256 for frame j and bin k. Only bins 0 to 127 are summed, up to half
               // the sample rate, and the sin/cos roles do not change the magnitude.
               double expTerm = 6.283185307179586D * (double)j * (double)k / (double)256;
               leftReal[k] += (double)leftIn * Math.sin(expTerm);
               leftImag[k] += (double)leftIn * Math.cos(expTerm);
               rightReal[k] += (double)rightIn * Math.sin(expTerm);
               rightImag[k] += (double)rightIn * Math.cos(expTerm);
            }

            // Steps one frame of interleaved samples.
            sampleIndex += channelCount;
         }

         magnitudes = new double[128];
         phases = new double[128];

         for (j = 0; j < 128; ++j)
         {
            magnitudes[j] = phases[j] = 0.0D;
         }

         for (k = 0; k < 128; ++k)
         {
            double leftData = 0.0D;
            // The left level is computed for mono input, or for modes 0 and 1. Otherwise it stays
            // 0.
            if (channelCount < 2 || mode == 0 || mode == 1)
            {
               leftData = Math.sqrt(leftReal[k] * leftReal[k] + leftImag[k] * leftImag[k]) / (double)256;
            }

            // Each bin adds its share to its band, so the band ends up holding the mean magnitude
            // of its bins.
            magnitudes[bandOfBin[k]] += leftData / (double)binsPerBand[bandOfBin[k]];
            double rightData = 0.0D;
            if (channelCount > 1 && (mode == 0 || mode == 2))
            {
               rightData = Math.sqrt(rightReal[k] * rightReal[k] + rightImag[k] * rightImag[k]) / (double)256;
            }

            // The right-channel level goes into phases, using the same band averaging as the left.
            phases[bandOfBin[k]] += rightData / (double)binsPerBand[bandOfBin[k]];
         }

         synchronized (spectrumQueue)
         {
            spectrumQueue.add(magnitudes);
         }

         synchronized (phaseQueue)
         {
            phaseQueue.add(phases);
         }

         timeQueue.add(Double.valueOf(playTime));
         // Skips blockShift × 256 frames, so together with the 256 frames just read the position
         // moves one full hop.
         sampleIndex += (blockShift << 8) * channelCount;
         // The time step matches the frames advanced, so queued times follow the audio.
         playTime += (blockShift + 1) * 256.0D / sampleRate;

         // Each pass subtracts the length of this call's block and drops the oldest pending block.
         while (pendingBlocks.size() > 0 && sampleIndex >= inBuffer.length)
         {
            sampleIndex -= inBuffer.length;
            pendingBlocks.remove(0);
         }

         // Framing goes on in the block that is now oldest, or waits for the next call.
         if (pendingBlocks.size() == 0)
            break;
         // Later frames continue in the block that is now the oldest.
         pending = (int[])((int[])pendingBlocks.get(0));

         for (j = 0; j < 256; ++j)
         {
            leftReal[j] = 0.0D;
            leftImag[j] = 0.0D;
            rightReal[j] = 0.0D;
            rightImag[j] = 0.0D;
         }
      }

      return true;
   }
}
