package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

///////////////////////////////////////////////////////////////////////////////////////////////
//
// Class used to set custom focus policy for convolution panel so that it is easier to 
// tab between the more common controls (slider and value) and less common zoom buttons
//
class ConvolutionPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {

  /** Fields
   */
  private ConvolutionPanel panel;

  /** Constructors
   */
  private ConvolutionPanel$FocusPolicy(ConvolutionPanel panel) { 
	 this.panel = panel;
  }

  // Package-visible entry to the private constructor
  ConvolutionPanel$FocusPolicy(ConvolutionPanel panel, byte ignored) {
	 this(panel);
  }
		
  //
  // Returns the default component to focus on
  //
  public Component getDefaultComponent(Container cont) {
	 // Focus starts on the open button.
	 return panel.openButton;
  }
		
  //
  // Returns the last component in the tab order.
  //
  public Component getLastComponent(Container cont) {
	 return panel.slider;
  }
		
  //
  // Returns the first component in the tab order.
  //
  public Component getFirstComponent(Container cont) {
	 return panel.openButton;
  }

  //
  // Returns the Component that should precede aComponent. 
  //
  public Component getComponentBefore(Container cont, Component c) {
	 // This is the exact reverse of getComponentAfter. Any component not in the list goes back to
	 // the open button.
	 if (c == panel.slider)
		return panel.valueField;
	 else if (c == panel.valueField)
		return panel.zoomXInButton;
	 else if (c == panel.zoomXInButton)
		return panel.zoomXOutButton;
	 else if (c == panel.zoomXOutButton)
		return panel.zoomYInButton;
	 else if (c == panel.zoomYInButton)
		return panel.zoomYOutButton;
	 else if (c == panel.zoomYOutButton)
		return panel.openButton;
	 else
		return panel.openButton;
  }
		
  //
  // Returns the Component that should follow aComponent.
  //
  public Component getComponentAfter(Container cont, Component c) {
	 // Tab order is open, zoom Y out, zoom Y in, zoom X out, zoom X in, gain value, slider, then
	 // back to open. Any component not listed, such as the file field or graph, moves to the open
	 // button.
	 if (c == panel.openButton)
		return panel.zoomYOutButton;
	 else if (c == panel.zoomYOutButton)
		return panel.zoomYInButton;
	 else if (c == panel.zoomYInButton)
		return panel.zoomXOutButton;
	 else if (c == panel.zoomXOutButton)
		return panel.zoomXInButton;
	 else if (c == panel.zoomXInButton)
		return panel.valueField;
	 else if (c == panel.valueField)
		return panel.slider;
	 else if (c == panel.slider)
		return panel.openButton;
	 else
		return panel.openButton;
  }
}
