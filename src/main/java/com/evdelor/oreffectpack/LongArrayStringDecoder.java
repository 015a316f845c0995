package com.evdelor.oreffectpack;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class LongArrayStringDecoder {
  private final String s;

  public LongArrayStringDecoder(long[] coded) {
    final int dLen = (coded.length - 1) * 8;
    final byte[] data = new byte[dLen];
    // Seed the PRNG with first element
    final Random rnd = new Random(coded[0]);
    for (int i = 1; i < coded.length; ++i) {
      long word = coded[i]
          ^ rnd.nextLong();          // XOR with next "random" long
      // Undo byte shifts and write out data
      for (int j = (i - 1) * 8, end = Math.min(data.length, j + 8); j < end; ++j) {
        data[j] = (byte) word; // LSB first
        word >>= 8;
      }
    }
    String tmp;
    try {
      tmp = new String(data, charsetName);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e); // Can't happen
    }
    // Truncate at first '\u0000'
    int firstNull = tmp.indexOf('\u0000');
    if (firstNull != -1) {
      tmp = tmp.substring(0, firstNull);
    }
    s = tmp;
  }

  @Override
  public final String toString() {
    return s;
  }

  private static final String charsetName;

  static {
      char[] charArray = {'U', 'T', 'F', '8' };
      charsetName = new String(charArray);
  }

}
