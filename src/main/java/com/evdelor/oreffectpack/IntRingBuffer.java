/*
 * Keeps a fixed number of equal-length int sample blocks in a circular array. push copies into the
 * write slot and discard advances the read slot, and both wrap to 0 at the slot count. holdsSound
 * walks the slots counted by available through peek. Until allocate has run, push only prints a
 * message, peek returns null and available returns 0.
 */
package com.evdelor.oreffectpack;

public final class IntRingBuffer
{
   private int[][] buffer;
   private int readIndex;
   private int writeIndex;

   public IntRingBuffer()
   {
      buffer = null;
      readIndex = 0;
      writeIndex = 0;
   }

   public final void allocate(int slotCount, int block)
   {
      // The array is rebuilt only on a change of slot count or block length. The indices stay as
      // they are, so the same shape keeps the old data.
      if (buffer == null || buffer.length != slotCount || buffer[0].length != block)
         buffer = new int[slotCount][block];
   }

   public final void reset()
   {
      writeIndex = 0;
      readIndex = 0;
   }

   public final int available()
   {
      if (buffer == null)
         return 0;
      else if (writeIndex > readIndex)
         return writeIndex - readIndex;
      else
         return writeIndex + buffer.length - readIndex;
   }

   public final void push(int[] block)
   {
      if (buffer == null)
      {
         String message = (new LongArrayStringDecoder(new long[] { 3719394837715832906L, 384356464767417878L, -1772513553033304030L, -7709639642784451682L, 2184490243023036632L, -8593043334706640951L, 1520278179503419240L, -614427580493549537L })).toString();
         System.out.println(message);
      }
      else
      {
         // A block longer than the slot length throws; a shorter one leaves older values in the
         // slot's tail.
         System.arraycopy(block, 0, buffer[writeIndex], 0, block.length);
         ++writeIndex;
         if (writeIndex >= buffer.length)
            writeIndex = 0;

      }
   }

   public final int[] peek(int delay)
   {
      if (buffer == null)
         return null;
      else
         return readIndex + delay >= buffer.length ? buffer[readIndex + delay - buffer.length] : buffer[readIndex + delay];
   }

   /**
    * True while a kept block holds a non-zero sample. The ring always keeps a block, so
    * available() alone never falls to 0 once the ring is in use.
    */
   public final boolean holdsSound()
   {
      // The scan starts at readIndex and stops at the first non-zero sample. When the indices are
      // equal, it covers every slot.
      for (int i = 0; i < available(); i++)
         for (int sample : peek(i))
            if (sample != 0)
               return true;
      return false;
   }

   public final void discard()
   {
      if (buffer == null)
         return;

      ++readIndex;
      if (readIndex >= buffer.length)
         readIndex = 0;

   }
}
