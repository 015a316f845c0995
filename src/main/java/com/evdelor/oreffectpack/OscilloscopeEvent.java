package com.evdelor.oreffectpack;

import java.util.EventObject;

/** An event containing data concerning an oscilloscope state.
*/
public final class OscilloscopeEvent extends EventObject {

    /** The state of the oscilloscope */
	boolean enabled;

	/** The currently selected oscilloscope */
    private PhaseOscilloscope oscilloscope;

    /**
    * Constructor.
    * @param oscilloscope   the oscilloscope
    * @param source         the source of the event
    * @param state          enabled status of the oscilloscope
    */
    public OscilloscopeEvent(final PhaseOscilloscope oscilloscope, final PhaseOscilloscope source, final boolean state) {
        super(source);
        // The oscilloscope carried may differ from the source passed to EventObject.
        this.oscilloscope = oscilloscope;
        enabled = state;
    }
}
