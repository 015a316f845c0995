/*
 * Sets the keyboard focus order for the reverb panel's seven rows. Going forward, focus visits
 * each row's text field and then its slider, from the top row down, and wraps from the last slider
 * back to the first field. Going backward follows the exact reverse chain. Every answer comes from
 * the panel's package-private component fields, so the Container argument is never consulted, and
 * the policy only works once the panel has built all fourteen controls.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// tab order: each text field followed by its slider, wrapping around at the ends
class SimpleReverbPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
   /**
    * Panel whose component fields are compared by identity. It is assigned once, in the
    * constructor.
    */
   private SimpleReverbPanel panel;

   SimpleReverbPanel$FocusPolicy(SimpleReverbPanel panel) {
      this.panel = panel;
   }

   /**
    * The default and the first component are both the delay field, so focus entering the panel
    * always starts at the top row.
    */
   public Component getDefaultComponent(Container c) {
      return panel.delayField;
   }

   /**
    * The last component is the wet-mix slider, the final stop of the forward chain.
    */
   public Component getLastComponent(Container c) {
      return panel.wetMixSlider;
   }

   public Component getFirstComponent(Container c) {
      return panel.delayField;
   }

   /**
    * Walks the forward chain backwards: a slider steps to its own field, and a field steps to the
    * previous row's slider. The delay field wraps to the wet-mix slider. Example: from panField
    * the result is dampingSlider.
    */
   public Component getComponentBefore(Container c, Component aComponent) {
      if (aComponent == panel.wetMixSlider) {
         return panel.wetMixField;
      }
      else if (aComponent == panel.wetMixField) {
         return panel.dryMixSlider;
      }
      else if (aComponent == panel.dryMixSlider) {
         return panel.dryMixField;
      }
      else if (aComponent == panel.dryMixField) {
         return panel.spreadSlider;
      }
      else if (aComponent == panel.spreadSlider) {
         return panel.spreadField;
      }
      else if (aComponent == panel.spreadField) {
         return panel.panSlider;
      }
      else if (aComponent == panel.panSlider) {
         return panel.panField;
      }
      else if (aComponent == panel.panField) {
         return panel.dampingSlider;
      }
      else if (aComponent == panel.dampingSlider) {
         return panel.dampingField;
      }
      else if (aComponent == panel.dampingField) {
         return panel.feedbackSlider;
      }
      else if (aComponent == panel.feedbackSlider) {
         return panel.feedbackField;
      }
      else if (aComponent == panel.feedbackField) {
         return panel.delaySlider;
      }
      else if (aComponent == panel.delaySlider) {
         return panel.delayField;
      }
      else if (aComponent == panel.delayField) {
         return panel.wetMixSlider;
      }

      // Any component outside the fourteen controls falls back to the delay field.
      return panel.delayField;
   }

   /**
    * A field steps to its own slider, and a slider steps to the next row's field. The wet-mix
    * slider wraps to the delay field. Example: from dampingSlider the result is panField.
    */
   public Component getComponentAfter(Container c, Component aComponent) {
      if (aComponent == panel.delayField) {
         return panel.delaySlider;
      }
      else if (aComponent == panel.delaySlider) {
         return panel.feedbackField;
      }
      else if (aComponent == panel.feedbackField) {
         return panel.feedbackSlider;
      }
      else if (aComponent == panel.feedbackSlider) {
         return panel.dampingField;
      }
      else if (aComponent == panel.dampingField) {
         return panel.dampingSlider;
      }
      else if (aComponent == panel.dampingSlider) {
         return panel.panField;
      }
      else if (aComponent == panel.panField) {
         return panel.panSlider;
      }
      else if (aComponent == panel.panSlider) {
         return panel.spreadField;
      }
      else if (aComponent == panel.spreadField) {
         return panel.spreadSlider;
      }
      else if (aComponent == panel.spreadSlider) {
         return panel.dryMixField;
      }
      else if (aComponent == panel.dryMixField) {
         return panel.dryMixSlider;
      }
      else if (aComponent == panel.dryMixSlider) {
         return panel.wetMixField;
      }
      else if (aComponent == panel.wetMixField) {
         return panel.wetMixSlider;
      }
      else if (aComponent == panel.wetMixSlider) {
         return panel.delayField;
      }

      // Unrecognized components restart the chain at the delay field.
      return panel.delayField;
   }
}
