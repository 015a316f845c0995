/*
 * Fixes the keyboard focus order of the notch filter panel as a ring of five controls: order box,
 * first frequency field, first slider, second frequency field, second slider, then back to the
 * order box. Both lookups compare the given component by identity against the panel's
 * package-visible control fields. Those fields are read on every call, so the panel must have
 * built its controls before focus traversal runs.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Tab order of the notch filter panel's controls
class NotchFilter2Panel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
      /**
       * Panel whose control fields are read on every lookup, not copied here.
       */
      private NotchFilter2Panel panel;

      NotchFilter2Panel$FocusPolicy(NotchFilter2Panel myPanel) {
         panel = myPanel;
      }
      public Component getDefaultComponent(final Container focusCycleRoot) {
         return panel.orderBox;
      }
      public Component getLastComponent(final Container focusCycleRoot) {
         return panel.frequency2Slider;
      }
      public Component getFirstComponent(final Container focusCycleRoot) {
         return panel.orderBox;
      }
      /**
       * Walks the ring backwards; a component outside the ring goes to the second slider, the last
       * control.
       */
      public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
         if (aComponent == panel.frequency2Slider) {
            return panel.frequency2Field;
         } else if (aComponent == panel.frequency2Field) {
            return panel.frequency1Slider;
         } else if (aComponent == panel.frequency1Slider) {
            return panel.frequency1Field;
         } else if (aComponent == panel.frequency1Field) {
            return panel.orderBox;
         } else if (aComponent == panel.orderBox) {
            return panel.frequency2Slider;
         }
         return panel.frequency2Slider;
      }
      /**
       * Walks the ring forwards; a component outside the ring goes to the order box, the first
       * control.
       */
      public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
         if (aComponent == panel.orderBox) {
            return panel.frequency1Field;
         } else if (aComponent == panel.frequency1Field) {
            return panel.frequency1Slider;
         } else if (aComponent == panel.frequency1Slider) {
            return panel.frequency2Field;
         } else if (aComponent == panel.frequency2Field) {
            return panel.frequency2Slider;
         } else if (aComponent == panel.frequency2Slider) {
            return panel.orderBox;
         }
         return panel.orderBox;
      }
   }
