/*
 * Runs interleaved integer sample blocks through a twenty-band graphic equalizer that is built as
 * one FIR filter. Gains are in decibels. apply builds one kernel per run of adjacent bands that
 * share a gain and have no active automation. It then sums the kernels, each weighted by its
 * linear gain plus any automation offset, into response. Each block is pushed into a ring buffer,
 * so the convolution can reach back taps frames into earlier blocks. Kernels are rebuilt only
 * after reset, startPlay or readObject clears the flags, and the sum is also redone when an
 * automation level moves by more than 0.1 dB.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.AutomationOwnerInterface;
import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

public class GraphicEqualizer extends Undo implements AutomationOwnerInterface, EffectInterface {
	/**
	 * Gain per band in dB, with index 0 the lowest band; setGain clamps to -20..20, but readObject
	 * stores whatever it reads.
	 */
	private float[] gains;
	/**
	 * Sets the filter length: apply uses about 4 * rate / pivot taps, with the pivot clamped to
	 * 50..800.
	 */
	float pivotFrequency;
	/**
	 * Upper band edges: the constructor builds band i from entry i-1 to entry i, starts band 0 at
	 * 0 Hz and ends band 19 at 22000 Hz.
	 */
	public static final float [] bandFrequencies = new float [] {40f, 55f, 80f, 115f, 160f, 225f,
		320f, 450f, 630f, 900f, 1260f, 1790f, 2520f, 3560f, 5030f, 7100f, 10020f,
		14150f, 20000f, 22050f};
	private Automation [] automations;
	/**
	 * Holds one coefficient array per band; after a build, bands merged into a run hold only
	 * zeros.
	 */
	transient EqualizerPoint [] bands;
	private transient boolean filtersBuilt;
	private transient boolean responseValid;
	/**
	 * The summed kernel, taps long, that apply convolves with the input.
	 */
	private transient float [] response;
	private transient int taps;
	/**
	 * Keeps recent input blocks so each output sample can use taps frames that came before it.
	 */
	private transient IntRingBuffer buffer;
	/**
	 * Last gain and pivot recorded through an undoable set; readObject syncs both to the loaded
	 * values.
	 */
	private transient float [] lastGains;
	private transient float lastPivot;
	/**
	 * Automation offset in dB for each band at the current sample time; 0 when a band's automation
	 * is inactive.
	 */
	private transient float [] bandLevels;
	/**
	 * Levels last used to build response; a band must drift more than 0.1 dB from these to force a
	 * new sum.
	 */
	private transient float [] previousLevels;
	transient Translator localizer;
	private transient String language;
	
	/**
	 * For a band outside 0..19, prints a message and returns 0 instead of throwing.
	 */
	public final float getGain(final int band1) {
		if(band1 < 0 || band1 >= 20) {
			final String errmsg = new LongArrayStringDecoder(new long [] {2508128590759986771l, -4674669031245210019l,
				-201580254460982466l, 1446698050386077121l, -5547181186497608622l, -2145525062277246531l,
				-9116375050068227890l, -538997462355278521l}).toString();
			System.out.println(errmsg);
			return 0.0f;
		}
		return gains[band1];
	}

	/**
	 * Out-of-range gains are printed as a warning but still applied after clamping; for example,
	 * 25 is stored as 20.
	 */
	public final void setGain(final float gain, final int band1, final boolean performUndo) {
		final String emsg;
		if(band1 < 0 || band1 >= 20) {
			final String errmsg = new LongArrayStringDecoder(new long [] {8397914663481118077l, 4477413057611143619l, -6627789030559723383l,
					-612130019580531493l, 1141383642941408240l, 3930848010934965635l, 660296011506394324l,
					8768123407289378380l}).toString();
			System.out.println(errmsg);
			return;
		}
		if(gain < -20.0f || gain > 20.0f) {
			emsg = new LongArrayStringDecoder(new long [] {1915367184569670626l, -8311372500169476811l, -8674308502498453076l,
					490197151583607124l, 2063942176206432239l, -7705578446288558836l, -5881266758674750536l, -5366678524162153250l}).toString();
			System.out.println(emsg);
		}
		final float limitedgain = Math.min(20.0f, Math.max(-20.0f, gain));
		// When the clamped value differs from the last recorded one, gains briefly holds that old
		// value while the undo event fires, and lastGains then moves to the new value; with
		// performUndo false, lastGains stays as it was.
		if(lastGains[band1] != limitedgain && performUndo) {
			gains[band1] = lastGains[band1];
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long [] {6567287907220117017l, 3267961941219087361l, -5554929525127173791l,
					-3527883604930396235l, -3161556228135261222l}).toString())));
			lastGains[band1] = limitedgain;
		}
		// Kernels are not marked stale here, so a new gain takes effect only after reset,
		// startPlay or readObject.
		gains[band1] = limitedgain;
	}

	/**
	 * Clamps the pivot to 50..800 Hz, so 1000 becomes 800, and uses the same undo order as
	 * setGain.
	 */
	public final void setPivot(final float pivot, final boolean performUndo) {
		if(pivot < 50.0f || pivot > 800.0f) {
			final String wmsg = new LongArrayStringDecoder(new long [] {-6867352240986060429l, -1269523825495857885l, -8026517927330149713l,
					-7545691457169745329l, 6940913671087529128l, -3445857825787633683l, 4598448479317148837l, 2543065343994346367l,
					-4033430394397466702l}).toString();
			System.out.println(wmsg);
		}
		final float limitedpivot = Math.max(50.0f, Math.min(800.0f, pivot));		
		if(lastPivot != limitedpivot && performUndo) {
			pivotFrequency = lastPivot;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long [] {-9114660963248856896l, -1702835291642311062l, 4711939935535042577l,
					1528960633964357103l, -574208799837763266l}).toString())));
			lastPivot = limitedpivot;
		}
		pivotFrequency = limitedpivot;
	}
	
	/**
	 * Makes the next apply rebuild every kernel and the summed response.
	 */
	public final void reset() {
		filtersBuilt = false;
		responseValid = false;
	}

	public boolean allowsSideChaining() {
		return false;
	}

	/**
	 * Writes the format marker 9.0, the pivot, 20 gains, a flag and then 20 automations; a failed
	 * automation save returns false at once.
	 */
	public boolean writeObject(WriteInterface out) {
		try {
			out.writeFloat(9.0f);
			out.writeFloat(pivotFrequency);
			for(int i=0;i < 20;++i) {
				out.writeFloat(gains[i]);
			}
			out.writeBoolean(true); // flag, ignored on read
			for(int i=0;i < 20;++i)
				if(automations[i].save(out) == false) return false;
		}
		catch(IOException e) {
			final String errmsg = new LongArrayStringDecoder(new long [] {1676194214088698401l, -811632760339140843l,
					2572689297965094626l, -9068240301850715008l, -2465471731725412058l, -954337091896854898l, -7513435361550677094l}).toString() + e;
			System.out.println(errmsg);
			return false;
		}
		return true;
	}

	public boolean readObject(ReadInterface in) {
		int i;
		float version;

		try {
			version = in.readFloat();
			pivotFrequency = in.readFloat();
			for(i=0;i < 20;++i) {
				gains[i] = in.readFloat();
			}
			in.readBoolean(); // flag, ignored

			// Files older than format 3 have no automation data, so the automations keep their
			// current state.
			if(version > 3.0f) {
				for(i = 0;i < 20;++i)
					if(automations[i].read(in) == false) return false;
			}			
		}
		catch(IOException e) {
			final String errmsg = new LongArrayStringDecoder(new long [] {-5097881170420035942l, 6591551346188592052l, 4914929643517471771l,
					-3635699800765347956l, 8554243435568130843l, -5627777924958791358l, 7685317550013772590l}).toString() + e;
			System.out.println(errmsg);
			return false;
		}
		for(i = 0;i < 20;++i)
			lastGains[i] = gains[i];
		lastPivot = pivotFrequency;
		// The filters are rebuilt from the loaded gains, so an undo is heard while playing.
		reset();
		return true;
	}

	/**
	 * Clears buffered audio and automation levels, so a new play run starts from silence with
	 * fresh kernels.
	 */
	public boolean startPlay() {
		filtersBuilt = false;
		responseValid = false;
		buffer.reset();
		for(int i=0;i < 20;++i) {
			bandLevels[i] = 0.0f;
			previousLevels[i] = 0.0f;
		}
		return true;
	}

	public void stopPlay() {
		// blank
	}

	/**
	 * True while the buffered input blocks still hold non-silent samples for the filter tail.
	 */
	public boolean hasData() {
		return buffer.holdsSound();
	}

	public void setLanguage(String iso639_2) {
		language = iso639_2;
		localizer.load(new LongArrayStringDecoder(new long [] {-9168190018439470179l, 6389674348361781087l, -5668730647170709051l}).toString(), language);
	}

	public int getNumAutomations() {
		return 20;
	}

	public Automation getAutomation(int index) {
		if(index < 20) return automations[index];
		return null;
	}

	/**
	 * Reallocates response only when taps changed, then adds each band's kernel scaled by
	 * 10^(dB/20).
	 */
	private void computeResponse(float [] addedLevels) {
		int i,j;
		float gain;
		if(response == null) {
			response = new float[taps];
		}
		else if(response.length != taps) {
			response = new float[taps];
		}
		for(i=0;i < taps;++i) response[i] = 0.0f;
		for(i=0;i < 20;++i) {
			// Gain plus automation is clamped to ±20 dB before conversion; for example, 6 dB plus
			// a 0 offset gives about 1.995.
			gain = (float)Math.pow(10.0,
					Math.min(20.0f, Math.max(-20.0f, gains[i] + addedLevels[i])) / 20.0f);
			for(j=0;j < taps;++j) {
				response[j] += gain * bands[i].coefficients[j];
			}
		}
		responseValid = true;
	}

	/**
	 * Overwrites sampBuff in place; channel 0 is left and channel 1 is right, and channels above 2
	 * are not read.
	 */
	public boolean apply(int [] sampBuff, int [] sidechainBuff, int channels,
			int selection, float rate, double timestamp, double fadein, double fadeout) {
		int i,j,k,m;
		int x;
		int oldestBuff;
		double sampleInterval = 1.0 / (channels * rate);
		int [] levels;
		double now = timestamp;

		// Samples the automations at the block's start time, so a level change can mark response
		// stale before it is first used.
		for(j = 0;j < 20;++j) {
			bandLevels[j] = 0.0f;
			if(automations[j].getIsActive()) {
				bandLevels[j] = automations[j].getValueAt(now);
			}
			if(Math.abs(bandLevels[j] - previousLevels[j]) > 0.1f) {
				responseValid = false;
				previousLevels[j] = bandLevels[j];		
			}
		}
		
		if(!filtersBuilt) {
			// For example, rate 44100 and pivot 400 give about 441 taps; an even count is raised
			// by one.
			taps = (int)(4.0f / (Math.max(50.0f, Math.min(800.0f, pivotFrequency)) / rate));
			// keep an odd number of taps
			if((taps % 2) != 1) ++taps;
			for(i=0;i < 20;++i) {
				if(bands[i].coefficients == null) bands[i].coefficients = new float[taps];
				else if(bands[i].coefficients.length != taps) bands[i].coefficients = new float[taps];
			}
			// When all gains match and no automation is active, the equalizer reduces to one unit
			// impulse in band 0, scaled by that shared gain.
			boolean flatline = true;
			for(i=1;i < 20;++i)
				if(gains[i] != gains[i-1] || automations[i].getIsActive() || automations[i-1].getIsActive()) {
					flatline = false;
					break;
				}
			if(flatline) {
				FilterMath.unitImpulse(bands[0].coefficients);
				for(i=1;i < 20;++i) {
					for(j=0;j < bands[i].coefficients.length;++j) bands[i].coefficients[j] = 0.0f;
				}
			}
			else {
				for(i=0;i < 20;++i) {
					// Bands that share a gain with the next band and have no active automation are
					// zeroed and skipped, so each run of equal bands gets one kernel, placed on
					// the run's last band.
					if(i == 0) {
						while(i < (20-1))
							if(gains[i] != gains[i+1] || automations[i].getIsActive() || automations[i+1].getIsActive()) break;
							else {
								for(j=0;j < bands[i].coefficients.length;++j) bands[i].coefficients[j] = 0.0f;
								++i;
							}
						FilterMath.lowPassKernel(bands[i].coefficients, bands[i].gain, rate);
					}
					else if((i+1) == 20) {
						FilterMath.highPassKernel(bands[i].coefficients, bands[i].freq, rate);					
					}
					else {
						// Records the edge of the run's first band before i moves to the run's
						// end, so the merged kernel spans the whole run.
						float topfreq = bands[i].freq;
						while(i < (20-1))
							if(gains[i] != gains[i+1] || automations[i].getIsActive() || automations[i+1].getIsActive()) break;
							else {
								for(j=0;j < bands[i].coefficients.length;++j) bands[i].coefficients[j] = 0.0f;
								++i;
							}
						// A run reaching the top band becomes a high-pass from the run's edge
						// instead of a band-pass.
						if((i+1) == 20) {
							FilterMath.highPassKernel(bands[i].coefficients, topfreq, rate);
						}
						else {
							FilterMath.bandPassKernel(bands[i].coefficients, topfreq, bands[i].gain, rate);
						}
					}
				} // for all bands
			} // not flatline
			filtersBuilt = true;
		}
		if(!responseValid) {
			computeResponse(bandLevels);
		}
		// Skips a block untouched, without buffering it, when the block plus one filter length
		// ends before the fade-in, or when the block starts after the fade-out.
		if(fadein >= 0.0 && ((timestamp + sampBuff.length * sampleInterval + response.length / rate) < fadein)) return true;
		if(fadeout >= 0.0 && (timestamp > fadeout)) return true;
		// Blocks needed for the longest filter, at the 50 Hz minimum pivot, plus 3; for example,
		// at 44100 Hz about 3528 taps, stereo 7056 samples and 1024-sample blocks give 6 + 3 = 9.
		oldestBuff = (int)((float)(int)(4.0f / (50.0f / rate)) * channels / sampBuff.length) + 3; // 50 is minimum cutoff we can do
		buffer.allocate(oldestBuff, sampBuff.length);
		buffer.push(sampBuff);
		// Steps back taps frames from the newest block: k ends at the block holding that start
		// point and x at its offset, and k goes negative when too few blocks are buffered.
		k = buffer.available() - 1;
		x = -taps * channels;
		while(x < 0) {
			x += sampBuff.length;
			--k;
		}
		// Calls discard once for each block above index k, counting k down to 0.
		while(k > 0) {
			buffer.discard();
			--k;
		}
		// i is the output position in the newest block, and m is where its convolution window
		// starts, taps frames earlier.
		for(i=0,m=x;i < sampBuff.length;i+=channels,m+=channels) {
			now = timestamp + i * sampleInterval;
			for(j=0;j < 20;++j) {
				bandLevels[j] = 0.0f;
				if(automations[j].getIsActive()) {
					bandLevels[j] = automations[j].getValueAt(now);
				}
				if(Math.abs(bandLevels[j] - previousLevels[j]) > 0.1f) {
					responseValid = false;
					previousLevels[j] = bandLevels[j];
				}
			}
			if(!responseValid) {
				computeResponse(bandLevels);
			}
			// Once the window start runs past a block's end, it moves to the start of the next
			// buffered block.
			if(m >= sampBuff.length) {
				m = 0;
				++k;
			}
			levels = null;
			// A missing block, before enough input has arrived, leaves levels null, and its
			// samples count as silence.
			if(k >= 0 && k < buffer.available()) levels = buffer.peek(k);
			float leftsum = 0.0f;
			float rightsum = 0.0f;
			// walk forward through the buffered blocks without moving k
			int block = k;
			// Convolves taps frames forward from m and crosses into later blocks as needed; block
			// is a separate index, so k still marks the window start for the next sample.
			for(x=0,j=m;x < taps;++x,j+=channels) {
				if(j >= sampBuff.length) {
					j = 0;
					++block;
					levels = null;
					if(block >= 0 && block < buffer.available()) levels = buffer.peek(block);
				}
				if(levels != null) {
					leftsum += levels[j] * response[x];
					if(channels > 1) rightsum += levels[j+1] * response[x];
				}
			}
			// selection 0 processes both channels, 1 processes only left, and 2 processes only
			// right. Mono always processes the single channel.
			if((channels < 2 || selection == 0 || selection == 1)) {
				if(now < fadein) continue;
				// Crossfades from the dry to the filtered sample over 0.05 s; for example, 0.025 s
				// after fadein the output is half of each.
				if(now < (fadein + 0.05)) {
					final double mixval = (now - fadein)  / 0.05;
					sampBuff[i] = (int)Math.min(Math.max(((1.0 - mixval) * sampBuff[i] + (mixval * leftsum)), -2.147483648E9),
							2.147483647E9);
				}
				else if(now < (fadeout - 0.05) || fadeout < 0) {
					// Clamps the sum to the int range before the cast, so loud boosts saturate
					// rather than wrap.
					sampBuff[i] = (int)Math.min(Math.max(leftsum, -2.1474836E9f), 2.1474836E9f);
				}
				else if(now < fadeout) {
					final double mixval = (fadeout - now) / 0.05;
					sampBuff[i] = (int)Math.min(Math.max(((1.0 - mixval) * sampBuff[i] + (mixval * leftsum)), -2.147483648E9),
							2.147483647E9);
				}
			}
			// The right channel repeats the same fade rules, using the convolution sum for sample
			// i+1.
			if(channels > 1 && (selection == 0 || selection == 2)) {
				if(now < fadein) continue;
				if(now < (fadein + 0.05)) {
					final double mixval = (now - fadein)  / 0.05;
					sampBuff[i+1] = (int)Math.min(Math.max(((1.0 - mixval) * sampBuff[i+1] + (mixval * rightsum)), -2.147483648E9),
							2.147483647E9);
				}
				else if(now < (fadeout - 0.05) || fadeout < 0) {
					sampBuff[i+1] = (int)Math.min(Math.max(rightsum, -2.1474836E9f), 2.1474836E9f);
				}
				else if(now < fadeout) {
					final double mixval = (fadeout - now) / 0.05;
					sampBuff[i+1] = (int)Math.min(Math.max(((1.0 - mixval) * sampBuff[i+1] + (mixval * rightsum)), -2.147483648E9),
							2.147483647E9);
				}				
			}
		}
		return true;
	}

	/**
	 * Starts with all gains at 0 dB and the pivot at 400 Hz, and copies both into the undo
	 * trackers so the first change is seen as a difference.
	 */
	public GraphicEqualizer() {
		final int N_BANDS = 20;
		gains = new float[N_BANDS];
		gains[0] = 0.0f;
		gains[1] = 0.0f;
		gains[2] = 0.0f;
		gains[3] = 0.0f;
		gains[4] = 0.0f;
		gains[5] = 0.0f;
		gains[6] = 0.0f;
		gains[7] = 0.0f;
		gains[8] = 0.0f;
		gains[9] = 0.0f;
		gains[10] = 0.0f;
		gains[11] = 0.0f;
		gains[12] = 0.0f;
		gains[13] = 0.0f;
		gains[14] = 0.0f;
		gains[15] = 0.0f;
		gains[16] = 0.0f;
		gains[17] = 0.0f;
		gains[18] = 0.0f;
		gains[19] = 0.0f;
		bands = new EqualizerPoint [N_BANDS];
		for(int i = 0; i < N_BANDS; ++i) {
			if(i == 0) bands[i] = new EqualizerPoint(this, 0.0f, bandFrequencies[i]);
			else if(i == (N_BANDS-1)) bands[i] = new EqualizerPoint(this, bandFrequencies[i-1], 22000.0f);
			else bands[i] = new EqualizerPoint(this, bandFrequencies[i-1], bandFrequencies[i]);
		}
		response = null;
		taps = 0;
		filtersBuilt = false;
		responseValid = false;
		pivotFrequency = 400.0f;
		buffer = new IntRingBuffer();
		lastGains = new float[N_BANDS];
		for(int i=0;i < N_BANDS;++i) lastGains[i] = gains[i];
		lastPivot = pivotFrequency;
		language = new LongArrayStringDecoder(new long [] {-6481627138822383546l, -4387448050672060813l}).toString();
		localizer = new Translator();
		localizer.load(
				new LongArrayStringDecoder(new long [] {-9168190018439470179l, 6389674348361781087l, -5668730647170709051l}).toString(),
				language);
		automations = new Automation[N_BANDS];
		for(int i = 0;i < N_BANDS; ++i) {
			automations[i] = new Automation();
			// Each band's automation shares the gain range of -20..20 dB, so its values add
			// directly to the band gain in computeResponse.
			automations[i].setTitle(localizer.translate(new LongArrayStringDecoder(new long [] {2583774850664195366l, -689938797403042104l, 3992077388195422345l}).toString()) + " " + (i + 1));
			automations[i].setMinimum(-20.0f);
			automations[i].setMaximum(20.0f);
			automations[i].setDisplayLabel("dB");
			automations[i].setDisplayDecimals(1);
		}
		bandLevels = new float [N_BANDS];
		previousLevels = new float [N_BANDS];
		for(int i=0; i < N_BANDS; ++i) {bandLevels[i] = 0.0f; previousLevels[i] = 0.0f;}
		return;
	}
}
