package com.evdelor.oreffectpack;

import java.util.EventObject;

//event carrying a spectrum monitor and an on/off state
public final class SpectrumMonitorEvent extends EventObject{
	
	private SpectrumMonitor monitor;
	boolean active;  //event state
	
	/**
	 * The event source and the carried monitor are passed separately and may differ.
	 */
	public SpectrumMonitorEvent(SpectrumMonitor monitor, SpectrumMonitor source, boolean state){
		super(source);  //this is the source
		this.monitor=monitor;
		this.active  = state;//event state
	}
}
