package com.evdelor.oreffectpack;

import javax.swing.JSlider;

/**
 * The value a panel commits when its slider loses focus.
 */
final class SliderValue
{
   private SliderValue()
   {
   }

   /**
    * A slider that still stands where value put it, truncated at value * scale, keeps value, so
    * a finer value typed in its field outlasts focus passing through it; a slider that was moved
    * gives its position over scale.
    */
   static float kept(JSlider slider, float value, float scale)
   {
      // Example: value 0.257 at scale 100 leaves the slider at 25 and is kept; a slider moved to
      // 30 gives 0.3.
      return slider.getValue() == (int)(value * scale) ? value : slider.getValue() / scale;
   }
}
