package com.example.echoai;

	class MainActivity$6$3 implements Runnable {
	final MainActivity$6 owner;
			private final StringBuilder analysisResult;
			
			MainActivity$6$3(MainActivity$6 owner, StringBuilder analysisResult) {
				this.owner = owner;
			 this.analysisResult = analysisResult;
			}

		public void run() {
			owner.activity.addMessage("Comprehensive Audio Analysis:\n" + analysisResult.toString(), false);
		}
			}
