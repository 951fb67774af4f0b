/*
 * TarsosDSP onset handler that appends each detected onset's time, in seconds, to a
 * caller-supplied list.
 */
package com.example.echoai;

import be.tarsos.dsp.onsets.OnsetHandler;

import java.util.List;

class OnsetTimeCollector implements OnsetHandler {
	final VoiceClickListener outer;
	private final List onsetTimes;

	OnsetTimeCollector(final VoiceClickListener outer, final List onsetTimes) {
		super();
		this.outer = outer;
		this.onsetTimes = onsetTimes;
	}

	public void handleOnset(final double time, final double salience) {
		// Salience is dropped; only the time is boxed and kept.
		this.onsetTimes.add(time);
	}
}
