package com.evdelor.oreffectpack;

/**
 * An implementation of the Fast Fourier Transform.
 */
public final class Fft {
	
	/**
	 * Performs an in-place discrete Fourier transform of the given data using a fast algorithm.
	 * The source data is assumed to be a packed complex array, with real and imaginary
	 * parts alternating. The result will be a packed complex array of the original
	 * data's frequency components.
	 *
	 * @param  data    The packed complex array to analyze. Will contain the result after the method is called.
	 * @param  nn      The number of complex values in the data array (half the array length).
	 * @param  signi   The sign factor applied to the sine of the twiddle factors.
	 */
	public static void fft(float[] data, long nn, long signi) {
		//First, we need to shuffle the data into bit-reversed order
		//Note that we're working with a packed complex array
		for (int i = 2; i < 2*nn-2; i+=2) {
			int j = 0;
			// j collects the bits of i/2 in reverse order. For example, with nn=8 and i=2 (complex
			// 1, binary 001), j ends at 8 (complex 4, binary 100).
			for (int m = 2; m < 2*nn; m <<= 1) {
				if ((i & m) != 0) j++;
				j = j << 1;
			}//end for m
			// Swapping only when i < j exchanges each pair once. Swapping again at j would undo
			// it.
			if (i < j) {
				float temp;
				temp = data[i];
				data[i] = data[j];
				data[j] = temp;
				temp = data[i+1];
				data[i+1] = data[j+1];
				data[j+1] = temp;
			}//end if i
		}//end for i
		
		//Now that everything is primed, do the Fourier transform
		int istep = 2; //the step between the sub-arrays being combined
		//We work from the smallest sub-arrays upward, combining the results at each level
		for (int j = 0; j < (long)(Math.log(nn)/Math.log(2.0)); j++) {
			// istep is doubled before use, so the first level combines single complex values
			// (istep 4, mmax 2).
			istep <<= 1;
			int mmax = istep >> 1; //the length of the sub-arrays being combined
			// mmax>>1 is the complex length of each half, so the twiddle angle is 2*pi over the
			// combined length. The first level gives theta = pi.
			float theta = (float)(Math.PI/(mmax>>1));
			float wpr = (float)Math.cos(theta);
			float wpi = (float)(signi*Math.sin(theta));
			float wr = 1.0f;
			float wi = 0.0f;
			//for each position within the sub-arrays
			for (int m = 0; m < mmax; m+=2) {
				// i1 and i2 point to the real and imaginary parts in the left half. i3 and i4
				// point to the matching parts mmax floats to the right.
				int i1 = m, i2 = m+1, i3 = i1+mmax, i4 = i3+1;
				//combine the matching elements of each pair of sub-arrays
				for (int i = m; i < 2*nn; i += istep) {
					float tempr = data[i3]*wr-data[i4]*wi;
					float tempi = data[i3]*wi+data[i4]*wr;
					
					//Now add the results to the original data, flanking left and right
					data[i3] = data[i1]-tempr;
					data[i4] = data[i2]-tempi;
					data[i1] += tempr;
					data[i2] += tempi;
					i1 += istep;
					i2 += istep;
					i3 += istep;
					i4 += istep;
				}//end for i
				//rotate the twiddle factor
				float wtemp = wr*wpr-wi*wpi;
				wi = wr*wpi+wi*wpr;
				wr = wtemp;
			}//end for m
		}//end for j
	}//end fft(float[],long,long)
}//end Fft
