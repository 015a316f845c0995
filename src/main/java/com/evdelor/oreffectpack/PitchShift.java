package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

public class PitchShift extends Undo implements EffectInterface {

	//DEFINE CONTROL VARIABLES
	float pitchRatio = 1.0f;  //pitch ratio (0.5 to 2)
	private int fftSize = 512;  //Size of FFT
	private float overlap = 0.02f;  //window length (seconds)
	private float smoothing = 0.95f;  //"Smoothing" of Windows
	private double fadeDuration = 0.01;  //Duration of fade in or out (seconds)
	float cutoffFrequency = 5500.0f;
	public static int[] frameSizes = {256, 512, 1024, 2048, 4096}; 

	//DEFINE STORED (OLD) CONTROL VARIABLES
	private transient float previousPitchRatio = pitchRatio;
	private transient float previousOverlap = overlap;
	private transient float previousSmoothing = smoothing;
	private transient float previousCutoff = cutoffFrequency;

	//DEFINE CALCULATED VARIABLES
	private transient int frameSize = fftSize;   //size of frame (i.e., number of samples input to FFT)
	private transient int windowLength = 1024;  //length of each window (in samples)
	private transient int hopLength = 32;  //distance between windows (in samples)
	private transient double gainNormalization = frameSize / hopLength;  //normalization factor for output gain
	private transient double scaleFactor = 0.5;  //normalization factor for magnitudes

	//DEFINE VARIABLES USED TO HOLD INDIVIDUAL CHANNEL DATA
	private transient double[] outputMain = null;  //main part of output - as doubles
	private transient double[] outputOverlap = null;  //overlap part of output - as doubles
	private transient double[] outputMainSecond = null;  //main part of second (right) channel output - as doubles
	private transient double[] outputOverlapSecond = null;  //overlap part of second (right) channel output - as doubles

	private transient float[] fftBuffer = null;  //FFT buffer
	private transient float[] fftBufferSecond = null;  //FFT buffer (second channel)

	private transient double[] magnitudes = null;  //magnitudes of FFT output bins
	private transient double[] magnitudesSecond = null;  //magnitudes of FFT output bins (second channel)

	private transient double[] binMagnitudes = null;  //magnitudes of output bins
	private transient double[] binMagnitudesSecond = null;  //magnitudes of output bins (second channel)

	private transient double[] phases = null;  //current phases
	private transient double[] phasesSecond = null;  //current phases (second channel)

	private transient double[] previousPhases = null;  //previous phases
	private transient double[] previousPhasesSecond = null;  //previous phases (second channel)

	private transient double[] synthPhases = null;  //synth phases
	private transient double[] synthPhasesSecond = null;  //synth phases (second channel)

	private transient double[] frequencies = null;  //frequencies of FFT output bins
	private transient double[] frequenciesSecond = null;  //frequencies of FFT output bins (second channel)

	private transient double[] binFrequencies = null;  //frequencies of output bins
	private transient double[] binFrequenciesSecond = null;  //frequencies of output bins (second channel)

	private transient double[] window = null;  //window coefficients
	private transient float[] previousInput = null;  //previous (input) data

	private transient String language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
	transient Translator localizer = new Translator();  //localization

	//sets up the Translator
	public PitchShift() {
		localizer.load(new LongArrayStringDecoder(new long[]{4820520222987873888L, -8511580267272237495L, 1419955224441588743L}).toString(), language);  //set up the localization class
	}

	public final void setPitchRatio(float pitch, boolean fromEditor) {

		// Out-of-range values are reported and then clamped to 0.5 to 2.
		if (pitch < 0.5 || pitch > 2) {
			System.out.println(new LongArrayStringDecoder(new long[]{-6504792781356135600L, -7147439257543387376L, 4044387019177254892L,
					2430207169616577873L, -5282546922559081179L, 2885403201557779384L, -312932072915900759L,
					5467995930684625892L}).toString());
		}
		float checkedPitch = (float) Math.max(0.5, Math.min(2.0, pitch));  //bound to valid values

		//If there's a change and the source fired it, fire an undo event
		if (checkedPitch != previousPitchRatio && fromEditor) {
			// The old value is restored before the undo event fires, so the event records the
			// state before the change; previousPitchRatio then tracks the new value.
			pitchRatio = previousPitchRatio;
			this.fireUndoEvent(
					new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{9035227869908018402L, -8935627717870513972L, -3688944269252635876L}).toString())));
			previousPitchRatio = checkedPitch;
		}
		pitchRatio = checkedPitch;
	}

	public final int getFftSize() {
		return fftSize;
	}

	public final void setFftSize(int newSize, boolean fromEditor) {

		boolean sizeFound = false;
		for (int i = 0; i < frameSizes.length; i++) {
			if (newSize == frameSizes[i]) {
				sizeFound = true;
				break;
			}
		}
		if (!sizeFound) {
			System.out.println(new LongArrayStringDecoder(new long[]{8206446664312891299L, 813463724131351983L, -2162428041036535656L,
					4720122139191817714L, -2296099856485509419L, 3752964789303116795L, -3710275100142160441L,
					-7602759425008717041L, 7176384385636895044L}).toString());
			// Sizes not listed in frameSizes fall back to the smallest one, 256.
			newSize = frameSizes[0];
		}

		fftSize = newSize;
	}

	public final float getOverlap() {
		return overlap;
	}

	public final void setOverlap(float ol, boolean fromEditor) {

		if (ol < 0.01f || ol > 0.11f) { //outside reasonable range
			System.out.println(new LongArrayStringDecoder(new long[]{-4519175106975160030L, 6856530734563215416L, -4869572928834542627L,
					-4851327743487270609L, -8230149361233800620L, 3695789861005686883L, -2015217333956388615L,
					6685626875202046768L}).toString());
		}
		float checkedOverlap = Math.max(0.01f, Math.min(0.11f, ol));  //bound to valid values

		//If there's a change and the source fired it, fire an undo event
		if (checkedOverlap != previousOverlap && fromEditor) {
			overlap = previousOverlap;
			this.fireUndoEvent(
					new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{-4639946519947661189L, -4253983509858255046L, 6883605059004977422L,
							3569761983918600091L, -8645139748817255529L}).toString())));
			previousOverlap = checkedOverlap;
		}
		overlap = checkedOverlap;
	}

	public final float getSmoothing() {
		return smoothing;
	}

	public final void setSmoothing(float sm, boolean fromEditor) {

		if (sm < 0.75f || sm > 0.95f) {  //outside reasonable range
			System.out.println(new LongArrayStringDecoder(new long[]{3841558033394677100L, -5299715515826283745L, 8054209529988845912L,
					4892483906984408845L, 8209004305759405586L, -8957706645317153570L, -817213236049403234L,
					-4562571578026348383L}).toString());
		}
		float checkedSmoothing = Math.max(0.75f, Math.min(0.95f, sm));  //bound to valid values

		//If there's a change and the source fired it, fire an undo event
		if (checkedSmoothing != previousSmoothing && fromEditor) {
			smoothing = previousSmoothing;
			this.fireUndoEvent(
					new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{1396615540781260673L, 2242301850273397248L, -4245210447178137346L,
							-5092664277897000283L}).toString())));
			previousSmoothing = checkedSmoothing;
		}
		smoothing = checkedSmoothing;
	}

	public final void setCutoffFrequency(float cutoff, boolean fromEditor) {

		//check frequency
		if (cutoff < 20 || cutoff > 20000) {
			System.out.println(new LongArrayStringDecoder(new long[]{-215925446556880904L, 4500445084176807681L, -6446250313632386202L,
					-3325475505360907328L, 4138730385601375002L, -7298383303779646733L, -5181007848678340962L,
					1943592686599375589L, -145325424696240569L}).toString());
		}
		float checkedCutoff = Math.max(20.0f, Math.min(20000.0f, cutoff));  //bound to valid values

		//If there's a change and the source fired it, fire an undo event
		if (checkedCutoff != previousCutoff && fromEditor) {
			cutoffFrequency = previousCutoff;
			this.fireUndoEvent(
					new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{4116673156865876776L, -2723017462130838608L, 3333170644505989641L,
							4472303473830678674L, 8805581607896231510L, 266232454362242638L}).toString())));
			previousCutoff = checkedCutoff;
		}
		cutoffFrequency = checkedCutoff;
	}

	@Override
	public boolean allowsSideChaining() {
		return false;
	}

	@Override
	public boolean startPlay() {
		return true;
	}

	@Override
	public void stopPlay() {
	}

	@Override
	public boolean hasData() {
		return false;
	}

	@Override
	public boolean writeObject(WriteInterface output) {
		try {
			// readObject reads the fields in exactly this order, so the two must change together.
			output.writeFloat(3.0f);  //version ID

			output.writeFloat(pitchRatio);
			output.writeInt(fftSize);
			output.writeFloat(overlap);
			output.writeFloat(smoothing);
			output.writeDouble(fadeDuration);
			output.writeFloat(cutoffFrequency);

		} catch (IOException e) {
			System.out.println(new LongArrayStringDecoder(new long[]{-4250997955517884311L, 1707372411478407389L, 1681977077357535879L,
					4461713611472148113L, -7259413086557483582L, 6421929599763501375L}).toString() + e);
			return false;
		}
		return true;
	}

	@Override
	public boolean readObject(ReadInterface input) {
		try {
			input.readFloat();  //version ID

			pitchRatio = bounded(input.readFloat(), 0.5f, 2.0f);
			// Goes through setFftSize so only a size from frameSizes is accepted; fromEditor false
			// means no undo event.
			setFftSize(input.readInt(), false);
			overlap = bounded(input.readFloat(), 0.01f, 0.11f);
			smoothing = bounded(input.readFloat(), 0.75f, 0.95f);
			fadeDuration = input.readDouble();
			cutoffFrequency = bounded(input.readFloat(), 20.0f, 20000.0f);

		} catch (IOException e) {
			System.out.println(new LongArrayStringDecoder(new long[]{-7075146084981712193L, 7221684419086157311L, 6969907470950683100L,
					3739992982194645342L, -6616407270087315904L, -727163095135701622L}).toString() + e);
			return false;
		}
		// The previous values are synced so the next edit is compared against the loaded state
		// rather than the old one.
		previousPitchRatio = pitchRatio;
		previousOverlap = overlap;
		previousSmoothing = smoothing;
		previousCutoff = cutoffFrequency;

		return true;
	}

	//bound a stored value to the valid range (values that are not numbers map to the minimum)
	private static float bounded(float value, float min, float max) {
		// Written as a negated test so that NaN, which fails every comparison, maps to min.
		if (!(value >= min)) {
			return min;
		}
		return Math.min(max, value);
	}

	@Override
	public void setLanguage(String lang) {
		language = lang;
		localizer.load(new LongArrayStringDecoder(new long[]{4820520222987873888L, -8511580267272237495L, 1419955224441588743L}).toString(), language);
	}

	//phase-vocoder pitch shift
	@Override
	public boolean apply(int[] nextData, int[] sideChainData, int channels, int channelNumber,
			float sampleRate, double time, double timeIsOnFade, double timeIsOffFade) {

		double tPerSample = 1.0 / sampleRate;  //time per sample (i.e., seconds/sample = (samples/second)^-1)

		//setup the parameters
		frameSize = fftSize;  //window size
		// Example: overlap 0.02 s at 44100 Hz gives 882 samples, cut to frameSize (512 by default)
		// and never below 32.
		windowLength = (int) (overlap * sampleRate);  //window length in samples
		windowLength = Math.max(Math.min(windowLength, frameSize), 32);  //limit the windowLength to a samll number to avoid an infinite loop
		// Example: windowLength 512 with smoothing 0.95 gives (int) 25.6 = 25, raised to 32 by the
		// loop below, so 512 / 32 = 16 frames overlap.
		hopLength = (int) (windowLength * (1 - smoothing));
		while (frameSize % hopLength != 0) hopLength++;  //force frameSize / hopLength be an integer

		//the result of this loop is not used
		int i = nextData.length;
		while (i < 2 * frameSize) {
			i = i << 1;
		}

		//setup buffers, if necessary
		if (previousInput == null) {  //first time through
			previousInput = new float[nextData.length];
			for (int j = 0; j < previousInput.length; j++) {
				previousInput[j] = 0.0f;
			}
			outputMain = new double[nextData.length / channels];
			outputOverlap = new double[nextData.length / channels];
			for (int j = 0; j < outputMain.length; j++) {
				outputMain[j] = 0;
				outputOverlap[j] = 0;
			}
			if (channels > 1) {
				outputMainSecond = new double[nextData.length / channels];
				outputOverlapSecond = new double[nextData.length / channels];
				for (int j = 0; j < outputMainSecond.length; j++) {
					outputMainSecond[j] = 0;
					outputOverlapSecond[j] = 0;
				}
			}
		}

		if (previousInput.length != nextData.length) {  //check to make sure the buffer is the right size
			previousInput = new float[nextData.length];
			for (int j = 0; j < previousInput.length; j++) {
				previousInput[j] = 0;
			}
			outputMain = new double[nextData.length / channels];
			outputOverlap = new double[nextData.length / channels];
			for (int j = 0; j < outputMain.length; j++) {
				outputMain[j] = 0;
				outputOverlap[j] = 0;
			}
			if (channels > 1) {
				outputMainSecond = new double[nextData.length / channels];
				outputOverlapSecond = new double[nextData.length / channels];
				for (int j = 0; j < outputMainSecond.length; j++) {
					outputMainSecond[j] = 0;
					outputOverlapSecond[j] = 0;
				}
			}
		}
		if (magnitudes == null) {
			magnitudes = new double[frameSize / 2 + 1];
			binMagnitudes = new double[frameSize / 2 + 1];
			phases = new double[frameSize / 2 + 1];
			previousPhases = new double[frameSize / 2 + 1];
			synthPhases = new double[frameSize / 2 + 1];
			frequencies = new double[frameSize / 2 + 1];
			binFrequencies = new double[frameSize / 2 + 1];
			// Interleaved real and imaginary parts, so the buffer holds two floats per point.
			fftBuffer = new float[frameSize << 1];  //fft buffer
			if (channels > 1) {
				magnitudesSecond = new double[frameSize / 2 + 1];
				binMagnitudesSecond = new double[frameSize / 2 + 1];
				phasesSecond = new double[frameSize / 2 + 1];
				previousPhasesSecond = new double[frameSize / 2 + 1];
				synthPhasesSecond = new double[frameSize / 2 + 1];
				frequenciesSecond = new double[frameSize / 2 + 1];
				binFrequenciesSecond = new double[frameSize / 2 + 1];
				fftBufferSecond = new float[frameSize << 1];  //fft buffer
			}
		}
		// An FFT size change reallocates every per-bin array, which also drops the phase history.
		if (magnitudes.length != frameSize / 2 + 1) {  //check to make sure the buffer is the right size
			magnitudes = new double[frameSize / 2 + 1];
			binMagnitudes = new double[frameSize / 2 + 1];
			phases = new double[frameSize / 2 + 1];
			previousPhases = new double[frameSize / 2 + 1];
			synthPhases = new double[frameSize / 2 + 1];
			frequencies = new double[frameSize / 2 + 1];
			binFrequencies = new double[frameSize / 2 + 1];
			fftBuffer = new float[frameSize << 1];  //fft buffer
			if (channels > 1) {
				magnitudesSecond = new double[frameSize / 2 + 1];
				binMagnitudesSecond = new double[frameSize / 2 + 1];
				phasesSecond = new double[frameSize / 2 + 1];
				previousPhasesSecond = new double[frameSize / 2 + 1];
				synthPhasesSecond = new double[frameSize / 2 + 1];
				frequenciesSecond = new double[frameSize / 2 + 1];
				binFrequenciesSecond = new double[frameSize / 2 + 1];
				fftBufferSecond = new float[frameSize << 1];  //fft buffer
			}
		}

		//apply a Hann window to the data
		if (window == null) {  //we just need the one window for this
			// Hann window
			window = new double[windowLength];
			for (int j = 0; j < windowLength; j++) {
				window[j] = 0.5 * (1 - Math.cos((2 * Math.PI * j) / (windowLength - 1)));
			}
		}
		//re-calculate the window, if necessary (if the size changed)
		if (window.length != windowLength) {
			window = new double[windowLength];
			for (int j = 0; j < windowLength; j++) {
				window[j] = 0.5 * (1 - Math.cos((2 * Math.PI * j) / (windowLength - 1)));
			}
		}
		//normalize the gain of the window for the current hop length
		// gainNormalization is the sum of the window samples at hop spacing, which scales the
		// overlap-added output.
		gainNormalization = 0;
		for (int j = 0; j < windowLength; j = j + hopLength) {  //sum over all overlapping windows
			gainNormalization = gainNormalization + window[j];
		}

		int outputCount = 0;  //keeps track of current place in output buffer

		//perform the (overlapping) FFTs
		for (int j = -(frameSize - hopLength) * channels; j < nextData.length - (frameSize - hopLength) * channels; j += hopLength * channels) {

			//apply the window
			for (int k = 0; k < windowLength; k++) {
				if (j + k * channels < 0) {  //previous data is needed
					// A negative j + k * channels is an offset from the end of the previous block,
					// so the index is nextData.length plus that offset.
					fftBuffer[k << 1] = (float) (previousInput[nextData.length + j + k * channels] * window[k]);
				} else {
					fftBuffer[k << 1] = (float) (nextData[j + k * channels] * window[k]);
				}
				fftBuffer[(k << 1) + 1] = 0;  //no imaginary part for samples
			}
			if (channels > 1) {  //data is stereo; do the second channel data
				for (int k = 0; k < windowLength; k++) {
					if (j + k * channels < 0) {  //previous data is needed
						fftBufferSecond[k << 1] = (float) (previousInput[nextData.length + j + k * channels + 1] * window[k]);
					} else {
						fftBufferSecond[k << 1] = (float) (nextData[j + k * channels + 1] * window[k]);
					}
					fftBufferSecond[(k << 1) + 1] = 0;  //no imaginary part for samples				
				}

			}

			//zero out the rest of the buffer
			for (int k = windowLength; k < frameSize; k++) {
				fftBuffer[k << 1] = 0.0f;
				fftBuffer[(k << 1) + 1] = 0.0f;
			}
			if (channels > 1) {
				for (int k = windowLength; k < frameSize; k++) {
					fftBufferSecond[k << 1] = 0.0f;
					fftBufferSecond[(k << 1) + 1] = 0.0f;
				}
			}

			//perform FFT
			Fft.fft(fftBuffer, frameSize, -1L);
			if (channels > 1) {
				Fft.fft(fftBufferSecond, frameSize, -1L);
			}

			//convert FFTs to polar coordinates
			for (int k = 0; k <= frameSize / 2; k++) {
				double x = fftBuffer[2 * k];
				double y = fftBuffer[2 * k + 1];
				magnitudes[k] = 2 * Math.sqrt(x * x + y * y) / (frameSize * scaleFactor);
				phases[k] = -Math.atan2(y, x);  //TODO: why the negative?
				if (channels > 1) {
					x = fftBufferSecond[2 * k];
					y = fftBufferSecond[2 * k + 1];
					magnitudesSecond[k] = 2 * Math.sqrt(x * x + y * y) / (frameSize * scaleFactor);
					phasesSecond[k] = -Math.atan2(y, x);  //TODO: why the negative?
				}
			}

			//calculate the true frequencies
			for (int k = 0; k <= frameSize / 2; k++) {
				//expected phase increment per spectral distance
				double delta = -2 * Math.PI * hopLength * k / frameSize;
				double deltaPhases = phases[k] - previousPhases[k] - delta;
				// The cast to int rounds toward zero, so this leaves a value in (-2π, 2π); the
				// branches below bring it into [-π, π].
				deltaPhases -= 2 * Math.PI * (int) (deltaPhases / (2 * Math.PI));  //correct the phase for wrapping
				if (deltaPhases > Math.PI) {
					deltaPhases -= 2 * Math.PI;
				} else if (deltaPhases < -Math.PI) {
					deltaPhases += 2 * Math.PI;
				}

				//calculate the true frequency 
				frequencies[k] = k * (sampleRate / frameSize) - deltaPhases * sampleRate / (2 * Math.PI * hopLength);
				if (channels > 1) {
					deltaPhases = phasesSecond[k] - previousPhasesSecond[k] - delta;
					deltaPhases -= 2 * Math.PI * (int) (deltaPhases / (2 * Math.PI));  //correct the phase for wrapping
					if (deltaPhases > Math.PI) {
						deltaPhases -= 2 * Math.PI;
					} else if (deltaPhases < -Math.PI) {
						deltaPhases += 2 * Math.PI;
					}

					//calculate the true frequency 
					frequenciesSecond[k] = k * (sampleRate / frameSize) - deltaPhases * sampleRate / (2 * Math.PI * hopLength);
				}
				//zero out the bins
				binMagnitudes[k] = 0;
				binFrequencies[k] = 0;
				if (channels > 1) {
					binMagnitudesSecond[k] = 0;
					binFrequenciesSecond[k] = 0;
				}
			}

			//do the pitch shift
			for (int k = 0; k <= frameSize / 2; k++) {
				// Only bins below the cutoff are remapped; bins above it keep their own magnitude
				// and frequency.
				if (sampleRate / frameSize * k < cutoffFrequency) {
					// Output bin k takes source bin k / pitchRatio, so ratio 2 makes bin 40 take
					// bin 20; indices at or above frameSize / 2 are skipped and leave the bin at
					// zero.
					int index = (int) DecimalRounder.roundTo(k / pitchRatio, 0);  //remap the frequency (linearly) and round to nearest integer
					if (index < frameSize / 2) {
						binMagnitudes[k] += magnitudes[index];
						binFrequencies[k] = frequencies[index] * pitchRatio;  //this keeps the scale
						if (channels > 1) {
							binMagnitudesSecond[k] += magnitudesSecond[index];
							binFrequenciesSecond[k] = frequenciesSecond[index] * pitchRatio;
						}
					}
				} else {  //bypass the transform - cutoff is higher than bin frequency
					binMagnitudes[k] += magnitudes[k];
					binFrequencies[k] = frequencies[k];
					if (channels > 1) {
						binMagnitudesSecond[k] += magnitudesSecond[k];
						binFrequenciesSecond[k] = frequenciesSecond[k];
					}
				}
			}

			//convert the synthesis bins back to rectangular form
			for (int k = 0; k <= frameSize / 2; k++) {
				//accumulate the phase to produce a signal of equivalent frequency to the original
				synthPhases[k] = synthPhases[k] - 2 * Math.PI * binFrequencies[k] * hopLength * tPerSample;

				//correct the phase (since it wraps)
				double newSign = 1;
				if (synthPhases[k] < 0) {
					newSign = -1;
				}
				// Wraps the magnitude toward zero while keeping the sign, so the accumulated phase
				// stays within (-2π, 2π).
				synthPhases[k] = newSign * (Math.abs(synthPhases[k]) - 2 * Math.PI * (int) (Math.abs(synthPhases[k]) / (2 * Math.PI)));

				//store the phase data for next time
				previousPhases[k] = phases[k];
				phases[k] = synthPhases[k];

				//re-write back to rectangular form
				fftBuffer[2 * k] = (float) (binMagnitudes[k] * Math.cos(-phases[k]));
				fftBuffer[2 * k + 1] = (float) (binMagnitudes[k] * Math.sin(-phases[k]));
				if (channels > 1) {	//write into second channel buffer as well
					//accumulate the phase to produce a signal of equivalent frequency to the original
					synthPhasesSecond[k] = synthPhasesSecond[k] - 2 * Math.PI * binFrequenciesSecond[k] * hopLength * tPerSample;

					//correct the phase (since it wraps)
					double newSignSecond = 1;
					if (synthPhasesSecond[k] < 0) {
						newSignSecond = -1;
					}
					synthPhasesSecond[k] = newSignSecond * (Math.abs(synthPhasesSecond[k]) - 2 * Math.PI * (int) (Math.abs(synthPhasesSecond[k]) / (2 * Math.PI)));

					//store the phase data for next time
					previousPhasesSecond[k] = phasesSecond[k];
					phasesSecond[k] = synthPhasesSecond[k];

					//re-write back to rectangular form
					fftBufferSecond[2 * k] = (float) (binMagnitudesSecond[k] * Math.cos(-phasesSecond[k]));
					fftBufferSecond[2 * k + 1] = (float) (binMagnitudesSecond[k] * Math.sin(-phasesSecond[k]));
				}
			}

			//zero out the upper half of the spectrum
			for (int k = frameSize + 2; k < 2 * (frameSize); ++k) {
				fftBuffer[k] = 0.0f;
				if (channels > 1) {
					fftBufferSecond[k] = 0.0f;
				}
			}

			//perform an inverse FFT on the windowed data
			Fft.fft(fftBuffer, frameSize, 1L);
			if (channels > 1) {
				Fft.fft(fftBufferSecond, frameSize, 1L);
			}

			//re-apply the window
			for (int k = 0; k < windowLength; k++) {

				//pass the data to the output
				if (outputCount < outputMain.length) {  //within the main window data buffer
					outputMain[outputCount] += fftBuffer[2 * k] * window[k] / gainNormalization;
				} else {  //in the overlap data buffer
					outputOverlap[outputCount - outputMain.length] += fftBuffer[2 * k] * window[k] / gainNormalization;
				}

				if (channels > 1) {  //stereo data
					//pass the data to the output
					if (outputCount < outputMainSecond.length) {  //within the main window data buffer
						outputMainSecond[outputCount] += fftBufferSecond[2 * k] * window[k] / gainNormalization;
					} else {  //in the overlap data buffer
						outputOverlapSecond[outputCount - outputMainSecond.length] += fftBufferSecond[2 * k] * window[k] / gainNormalization;
					}
				}
				outputCount++;
			}
			// Each frame writes windowLength samples but the next frame starts only hopLength
			// later, so the count is stepped back by the overlap to sum the frames on top of each
			// other.
			outputCount -= windowLength - hopLength;  //reset the output count (don't include output overlap)
		}

		//copy the data for the next iteration
		for (int j = 0; j < nextData.length; j++) {
			previousInput[j] = nextData[j];
		}

		//now that output has been gathered, apply it to the data stream
		double currentTime = time;
		boolean applyLeft = channels < 2 || channelNumber == 0 || channelNumber == 1;  //first (left) channel
		boolean applyRight = channels > 1 && (channelNumber == 0 || channelNumber == 2);  //second (right) channel
		for (int j = 0; j < nextData.length; j = j + channels) {

			//global application over time
			if ((applyLeft || applyRight)  //global application
					&& !(timeIsOnFade >= 0 && currentTime < timeIsOnFade)) {  //fade application

				if (timeIsOnFade >= 0 && currentTime <= timeIsOnFade + fadeDuration) {  //time is during fade in
					// Runs from 0 at timeIsOnFade up to 1 after fadeDuration, blending from the
					// input toward the processed output.
					double fadeIn = (currentTime - timeIsOnFade) / fadeDuration;  //fadeDuration is time over which to fade (in seconds)
					// The output is clamped to ±Integer.MAX_VALUE before the cast to int.
					if (applyLeft) {
						nextData[j] = (int) Math.min(Math.max(((1 - fadeIn) * nextData[j] + fadeIn * outputMain[(j) / channels]), -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
					if (applyRight) {
						nextData[j + 1] = (int) Math.min(Math.max(((1 - fadeIn) * nextData[j + 1] + fadeIn * outputMainSecond[(j) / channels]), -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
				} else if ((timeIsOffFade >= 0 && currentTime < timeIsOffFade - fadeDuration) || timeIsOffFade < 0) {  //no fading needed
					if (applyLeft) {
						nextData[j] = (int) Math.min(Math.max(outputMain[(j) / channels], -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
					if (applyRight) {  //stereo data
						nextData[j + 1] = (int) Math.min(Math.max(outputMainSecond[(j) / channels], -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
				} else if (timeIsOffFade >= 0 && currentTime <= timeIsOffFade) {  //time is during fade out
					// Runs from 1 down to 0 over the last fadeDuration seconds before
					// timeIsOffFade.
					double fadeOut = (timeIsOffFade - currentTime) / fadeDuration;  //fadeDuration is time over which to fade (in seconds)
					if (applyLeft) {
						nextData[j] = (int) Math.min(Math.max(((1 - fadeOut) * nextData[j] + fadeOut * outputMain[(j) / channels]), -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
					if (applyRight) {
						nextData[j + 1] = (int) Math.min(Math.max(((1 - fadeOut) * nextData[j + 1] + fadeOut * outputMainSecond[(j) / channels]), -Integer.MAX_VALUE), Integer.MAX_VALUE);
					}
				}
			}
			currentTime += tPerSample;  //increment the time step
		}

		//re-set the overlap
		System.arraycopy(outputOverlap, 0, outputMain, 0, outputOverlap.length);
		if (channels > 1) {
			System.arraycopy(outputOverlapSecond, 0, outputMainSecond, 0, outputOverlapSecond.length);
		}

		//set the remaining overlap to zero
		for (int j = 0; j < frameSize - hopLength; j++) {
			outputOverlap[j] = 0;
			if (channels > 1) {
				outputOverlapSecond[j] = 0;
			}
		}

		return true;
	}
}
