/*
 * Gives keyboard focus on the low-pass panel a fixed three-step cycle: order combo, then frequency
 * field, then frequency slider, then back to the combo. Each lookup reads the controls straight
 * from the panel's package-visible fields, so the panel must have created them before traversal
 * asks.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class LowPassFilterPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
   private LowPassFilterPanel panel;

   private LowPassFilterPanel$FocusPolicy(LowPassFilterPanel panel) {
      this.panel = panel;
   }

   @Override
   public Component getDefaultComponent(Container container) {
      return this.panel.orderCombo;
   }

   @Override
   public Component getLastComponent(Container container) {
      return this.panel.frequencySlider;
   }

   @Override
   public Component getFirstComponent(Container container) {
      return this.panel.orderCombo;
   }

   @Override
   public Component getComponentBefore(Container container, Component component) {
      // Going backward from any component outside the cycle lands on the slider, the cycle's last
      // stop.
      return component == this.panel.frequencySlider?this.panel.frequencyField:(component == this.panel.frequencyField?this.panel.orderCombo:(component == this.panel.orderCombo?this.panel.frequencySlider:this.panel.frequencySlider));
   }

   @Override
   public Component getComponentAfter(Container container, Component component) {
      // Going forward from an unknown component falls back to the combo, which matches
      // getFirstComponent.
      return component == this.panel.orderCombo?this.panel.frequencyField:(component == this.panel.frequencyField?this.panel.frequencySlider:(component == this.panel.frequencySlider?this.panel.orderCombo:this.panel.orderCombo));
   }

   /**
    * Only delegates to the private constructor; the panel builds its policy through this one and
    * passes 0.
    */
   LowPassFilterPanel$FocusPolicy(LowPassFilterPanel panel, byte ignored) {
      this(panel);
   }
}
