/*
 * Fixes keyboard focus in a BandPassFilterPanel to one ring: orderBox, lowFreqField,
 * lowFreqSlider, highFreqField, highFreqSlider, enabledBox, then back to orderBox.
 * getComponentAfter walks the ring forward and getComponentBefore walks it backward, and the
 * first, last and default components are the ring's ends. It keeps no state besides the panel and
 * reads the panel's package-private control fields on every call.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class BandPassFilterPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
   private BandPassFilterPanel panel;

   private BandPassFilterPanel$FocusPolicy(BandPassFilterPanel panel) {
      this.panel = panel;
   }

   public Component getDefaultComponent(Container container) {
      return this.panel.orderBox;
   }

   public Component getLastComponent(Container container) {
      return this.panel.enabledBox;
   }

   public Component getFirstComponent(Container container) {
      return this.panel.orderBox;
   }

   public Component getComponentBefore(Container container, Component component) {
      if (component == this.panel.enabledBox) {
         return this.panel.highFreqSlider;
      } else if (component == this.panel.highFreqSlider) {
         return this.panel.highFreqField;
      } else if (component == this.panel.highFreqField) {
         return this.panel.lowFreqSlider;
      } else if (component == this.panel.lowFreqSlider) {
         return this.panel.lowFreqField;
      } else if (component == this.panel.lowFreqField) {
         return this.panel.orderBox;
      } else {
         // Both branches return enabledBox, so orderBox and any component outside the ring step
         // back to the ring's end.
         return component == this.panel.orderBox ? this.panel.enabledBox : this.panel.enabledBox;
      }
   }

   public Component getComponentAfter(Container container, Component component) {
      if (component == this.panel.orderBox) {
         return this.panel.lowFreqField;
      } else if (component == this.panel.lowFreqField) {
         return this.panel.lowFreqSlider;
      } else if (component == this.panel.lowFreqSlider) {
         return this.panel.highFreqField;
      } else if (component == this.panel.highFreqField) {
         return this.panel.highFreqSlider;
      } else if (component == this.panel.highFreqSlider) {
         return this.panel.enabledBox;
      } else {
         return component == this.panel.enabledBox ? this.panel.orderBox : this.panel.orderBox;
      }
   }

   /**
    * The byte argument is ignored; the panel calls this package-visible constructor because the
    * one-argument one is private.
    */
   BandPassFilterPanel$FocusPolicy(BandPassFilterPanel panel, byte ignored) {
      this(panel);
   }
}
