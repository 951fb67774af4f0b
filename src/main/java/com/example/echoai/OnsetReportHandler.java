/*
 * Turns each onset event into one text line appended to a StringBuilder the caller owns and reads
 * later; e.g. time 1.5 and salience 0.8 append "Onset detected at: 1.5 sec (salience: 0.8)".
 */
package com.example.echoai;

import be.tarsos.dsp.onsets.OnsetHandler;

	class OnsetReportHandler implements OnsetHandler {
	final VisionImageReceiver owner;
			private final StringBuilder analysisResult;
			
			OnsetReportHandler(VisionImageReceiver owner, StringBuilder analysisResult) {
				this.owner = owner;
			 this.analysisResult = analysisResult;
			}

		public void handleOnset(double time, double salience) {
			analysisResult.append("Onset detected at: ").append(time).append(" sec (salience: ").append(salience).append(")\n");
		}
			}
