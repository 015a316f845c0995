/*
 * Listener interface receiving a SpectrumMonitorEvent whenever a parameter changes.
 */
package com.evdelor.oreffectpack;

import java.util.EventListener;

public interface ParameterListener extends EventListener {

	public void onParameterChanged(SpectrumMonitorEvent event);
}
