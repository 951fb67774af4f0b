package com.example.echoai;

class MainActivity$7$4 implements Runnable {
	final MainActivity$7 outer;
	private final String analysisSummary;
	private final String improvedPrompt;

	MainActivity$7$4(final MainActivity$7 outer, final String analysisSummary, final String improvedPrompt) {
		super();
		this.outer = outer;
		this.analysisSummary = analysisSummary;
		this.improvedPrompt = improvedPrompt;
	}

	/**
	 * The summary call runs before sendUserInput, so the improved prompt is sent after it.
	 */
	public void run() {
		this.outer.activity.addMessage(this.analysisSummary, false);
		this.outer.activity.sendUserInput(this.improvedPrompt);
	}
}
