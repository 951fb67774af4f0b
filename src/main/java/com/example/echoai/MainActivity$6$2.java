package com.example.echoai;

import be.tarsos.dsp.onsets.OnsetHandler;

	class MainActivity$6$2 implements OnsetHandler {
	final MainActivity$6 owner;
			private final StringBuilder analysisResult;
			
			MainActivity$6$2(MainActivity$6 owner, StringBuilder analysisResult) {
				this.owner = owner;
			 this.analysisResult = analysisResult;
			}

		public void handleOnset(double time, double salience) {
			analysisResult.append("Onset detected at: ").append(time).append(" sec (salience: ").append(salience).append(")\n");
		}
			}
