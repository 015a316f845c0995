package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Timer;

import javax.sound.sampled.AudioFormat;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class is used to display a set of current LUFS readings
 * used by the LUFS meter effect.
 *
 * @see com.evdelor.oreffectpack.LUFSMeter
 *
 */
public class LUFSMeterPanel extends JPanel implements EffectPanelInterface,
		LUFSMeterListener, AncestorListener {

	/** The effect associated with this UI component */
	LUFSMeter meter;

	/** Timer to refresh the level bars */
	private Timer updateTimer;

	/** Accumulated time since last reading */
	double accumulatedTime;

	/** Playing? */
	private boolean meterPlaying;

	/** Visible? */
	private boolean ancestorVisible;

	/** Momentary loudness bar */
	LevelBarPanel momentaryBar;

	/** Short term loudness bar */
	LevelBarPanel shortTermBar;

	/** Integrated loudness bar */
	LevelBarPanel integratedBar;

	/** Background colour */
	static Color backgroundColor = new Color(28, 28, 28);

	/**
	 * @param meter
	 *            the effect whose readings are shown
	 * @param format
	 *            the audio format
	 */
	public LUFSMeterPanel(LUFSMeter meter, AudioFormat format) {
		super();

		this.meter = meter;
		// The panel registers itself with the meter so that it hears about play state changes. It
		// is never removed in the code here.
		this.meter.listeners.add(LUFSMeterListener.class, this);
		updateData();

		/* Timer to refresh the data display */
		updateTimer = null;
		addAncestorListener(this);

		/* Set panel to initial play state */
		meterPlaying = this.meter.playing;

		/* Panel is initially not yet visible on-screen */
		ancestorVisible = false;

		/* The title area */
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		JPanel panel = new JPanel();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(panel, c);
		add(panel);
		JLabel nameLabel = new JLabel(this.meter.translator.translate(
				new LongArrayStringDecoder(new long[] { -2034154746385279186L,
						-8672081549139025403L }).toString()));
		c.gridx = 1;
		c.weightx = 0.0D;
		gridbag.setConstraints(nameLabel, c);
		add(nameLabel);

		momentaryBar = new LevelBarPanel(this);
		momentaryBar.setToolTipText(this.meter.translator.translate(
				new LongArrayStringDecoder(new long[] { -7980312341172598963L,
						7044558824291385836L, 5913537915450190497L,
						78417766601343277L, -2991255018920165590L,
						7005641323545233790L }).toString()));
		c.gridy = 1;
		c.weighty = 1.0D;
		c.insets.top = 5;
		gridbag.setConstraints(momentaryBar, c);
		add(momentaryBar);
		JLabel titleLabel = new JLabel(this.meter.translator.translate(new LongArrayStringDecoder(
				new long[] { 6749633608264815819L, -1356055206259762345L,
						-7615657705498170874L }).toString()));
		c.gridx = 2;
		c.gridy = 0;
		c.weighty = 0.0D;
		c.insets.left = 20;
		c.insets.top = 0;
		gridbag.setConstraints(titleLabel, c);
		add(titleLabel);

		shortTermBar = new LevelBarPanel(this);
		shortTermBar.setToolTipText(this.meter.translator.translate(
				new LongArrayStringDecoder(new long[] { 8586923727143596128L,
						3895205979580153564L, 5800639909775140402L,
						-1894550983976421287L, -4549706624168018487L }).toString()));
		c.gridy = 1;
		c.weighty = 1.0D;
		c.insets.top = 5;
		gridbag.setConstraints(shortTermBar, c);
		add(shortTermBar);
		titleLabel = new JLabel(this.meter.translator.translate(
				new LongArrayStringDecoder(new long[] { -5424125238893990125L,
						7467478136014652878L }).toString()));
		c.gridx = 3;
		c.gridy = 0;
		c.weighty = 0.0D;
		c.insets.left = 20;
		c.insets.top = 0;
		gridbag.setConstraints(titleLabel, c);
		add(titleLabel);

		integratedBar = new LevelBarPanel(this);
		integratedBar.setToolTipText(this.meter.translator.translate(
				new LongArrayStringDecoder(new long[] { 8716844395682464077L,
						-2235877790141034398L, 9140326250454420629L,
						-8221677286531281921L }).toString()));
		c.gridy = 1;
		c.weighty = 1.0D;
		c.insets.top = 5;
		gridbag.setConstraints(integratedBar, c);
		add(integratedBar);

		/* Balance the display */
		panel = new JPanel();
		c.gridx = 4;
		c.weightx = 1.0;
		gridbag.setConstraints(panel, c);
		add(panel);

		accumulatedTime = 0;
	}

	/*
	 * Update the display data for this effect panel; nothing to do here.
	 */
	@Override
	public void updateData() {
	}

	/* --- AncestorListener functions --- */
	/*
	 * Start the refresh task when the panel is shown while playing
	 */
	@Override
	public void ancestorAdded(AncestorEvent event) {
		ancestorVisible = true;

		if (meterPlaying) {
			// The timer fires at the meter's reading interval, so the display keeps pace with the
			// readings. Resetting samplesSinceReading restarts the meter's interval count at the
			// moment the display starts.
			updateTimer = new Timer();
			updateTimer.scheduleAtFixedRate(new MeterRefreshTask(this), 0,
					LUFSMeter.updateIntervalMs);
			meter.samplesSinceReading = 0;
			accumulatedTime = 0;
		}
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		/*
		 * Stop the refresh task while the window belonging to this panel
		 * is not visible
		 */
		ancestorVisible = false;

		// The timer is cancelled and cleared, so a later show or play event can make a new one.
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	/* --- LUFSMeterListener functions --- */
	/**
	 * Called when the play state changes, and display the reading data when
	 * playing.
	 *
	 */
	@Override
	public final void onMeterEvent(LUFSMeterEvent event) {

		/* Set the new play state */
		meterPlaying = event.playing;

		/*
		 * On playing and when this panel is on screen, start the refresh
		 * task
		 */
		if (meterPlaying && ancestorVisible) {
			// A new timer is made on each play event while visible. Any earlier timer is
			// cancelled here first.
			if (updateTimer != null) {
				updateTimer.cancel();
			}
			updateTimer = new Timer();
			updateTimer.scheduleAtFixedRate(new MeterRefreshTask(this), 0,
					LUFSMeter.updateIntervalMs);
			meter.samplesSinceReading = 0;
			accumulatedTime = 0;
		} else {
			/* Stop the display update task */
			if (updateTimer != null) {
				updateTimer.cancel();
				updateTimer = null;
			}

			/* Reset the level bars */
			momentaryBar.reset();
			shortTermBar.reset();
			integratedBar.reset();
		}
	}
}
