/*
 * TarsosDSP processor that, for each audio event, appends the current coefficients of a shared
 * MFCC processor to a caller-supplied list.
 */
package com.example.echoai;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.mfcc.MFCC;

import java.util.List;

class MfccCollector implements AudioProcessor {
	final VoiceClickListener outer;
	private final MFCC mfccProcessor;
	private final List mfccList;

	MfccCollector(final VoiceClickListener outer, final MFCC mfccProcessor, final List mfccList) {
		super();
		this.outer = outer;
		this.mfccProcessor = mfccProcessor;
		this.mfccList = mfccList;
	}

	public boolean process(final AudioEvent audioEvent) {
		// Reads the processor's latest result rather than computing one; null entries are skipped.
		final float[] mfccCoeffs = this.mfccProcessor.getMFCC();
		if(mfccCoeffs != null) {
			// A clone is stored, so each list entry is its own array.
			this.mfccList.add(mfccCoeffs.clone());
		}
		// True lets the chain go on to later processors.
		return true;
	}

	public void processingFinished() {
	}
}
