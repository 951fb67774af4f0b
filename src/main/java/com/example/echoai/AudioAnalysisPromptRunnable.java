/*
 * Runnable that posts an audio-analysis result to the chat through the MainActivity held by its
 * VoiceClickListener, then sends a refined prompt as user input.
 */
package com.example.echoai;

class AudioAnalysisPromptRunnable implements Runnable {
	final VoiceClickListener outer;
	private final String analysisSummary;
	private final String improvedPrompt;

	AudioAnalysisPromptRunnable(final VoiceClickListener outer, final String analysisSummary, final String improvedPrompt) {
		super();
		this.outer = outer;
		this.analysisSummary = analysisSummary;
		this.improvedPrompt = improvedPrompt;
	}

	public void run() {
		// The summary is added before the prompt is sent, so it appears in the chat ahead of the
		// prompt's message and reply.
		this.outer.activity.addMessage(this.analysisSummary, false);
		this.outer.activity.sendUserInput(this.improvedPrompt);
	}
}
