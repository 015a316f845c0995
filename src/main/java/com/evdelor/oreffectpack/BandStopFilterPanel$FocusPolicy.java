/*
 * Fixes the keyboard focus ring of a band-stop filter panel: order box, low frequency field, low
 * slider, high frequency field, high slider, link check box, then back to the order box. Forward
 * and backward lookups walk that ring in opposite directions, and the container argument is never
 * consulted.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class BandStopFilterPanel$FocusPolicy
  extends ContainerOrderFocusTraversalPolicy
{
  /**
   * Owning panel whose package-visible widget fields are read on every lookup, so the ring follows
   * whatever components the panel holds at that moment.
   */
  private BandStopFilterPanel panel;

  private BandStopFilterPanel$FocusPolicy(BandStopFilterPanel panel)
  {
    super();
    this.panel = panel;
  }

  BandStopFilterPanel$FocusPolicy(BandStopFilterPanel panel, byte marker)
  {
    this(panel);
  }

  /**
   * The order box is both the default and the first component, so focus entering the panel lands
   * on it.
   */
  public Component getDefaultComponent(Container aContainer)
  {
    return this.panel.orderBox;
  }

  public Component getLastComponent(Container aContainer)
  {
    return this.panel.linkBox;
  }

  public Component getFirstComponent(Container aContainer)
  {
    return this.panel.orderBox;
  }

  public Component getComponentBefore(Container aContainer, Component aComponent)
  {
    if (aComponent == this.panel.linkBox) {
      return this.panel.highSlider;
    }
    if (aComponent == this.panel.highSlider) {
      return this.panel.highFreqField;
    }
    if (aComponent == this.panel.highFreqField) {
      return this.panel.lowSlider;
    }
    if (aComponent == this.panel.lowSlider) {
      return this.panel.lowFreqField;
    }
    if (aComponent == this.panel.lowFreqField) {
      return this.panel.orderBox;
    }
    if (aComponent == this.panel.orderBox) {
      return this.panel.linkBox;
    }
    // Any component outside the ring, including null, steps back to the link box, the ring's last
    // member.
    return this.panel.linkBox;
  }

  public Component getComponentAfter(Container aContainer, Component aComponent)
  {
    if (aComponent == this.panel.orderBox) {
      return this.panel.lowFreqField;
    }
    if (aComponent == this.panel.lowFreqField) {
      return this.panel.lowSlider;
    }
    if (aComponent == this.panel.lowSlider) {
      return this.panel.highFreqField;
    }
    if (aComponent == this.panel.highFreqField) {
      return this.panel.highSlider;
    }
    if (aComponent == this.panel.highSlider) {
      return this.panel.linkBox;
    }
    if (aComponent == this.panel.linkBox) {
      return this.panel.orderBox;
    }
    // Any component outside the ring steps forward to the order box, the ring's first member.
    return this.panel.orderBox;
  }
}
