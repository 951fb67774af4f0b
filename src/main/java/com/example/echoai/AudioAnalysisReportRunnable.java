/*
 * Adds the gathered analysis text to the chat as a non-user message under a fixed heading. The
 * builder is read when this runs, not when it is constructed, so text appended in between is
 * included.
 */
package com.example.echoai;

	class AudioAnalysisReportRunnable implements Runnable {
	final VisionImageReceiver owner;
			private final StringBuilder analysisResult;
			
			AudioAnalysisReportRunnable(VisionImageReceiver owner, StringBuilder analysisResult) {
				this.owner = owner;
			 this.analysisResult = analysisResult;
			}

		public void run() {
			owner.activity.addMessage("Comprehensive Audio Analysis:\n" + analysisResult.toString(), false);
		}
			}
