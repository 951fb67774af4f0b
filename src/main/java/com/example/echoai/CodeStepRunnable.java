/*
 * Moves the segmented animation one step on: running it asks the activity to animate from the
 * segment after the stored index, e.g. index 2 continues at 3.
 */
package com.example.echoai;

import java.util.List;

	class CodeStepRunnable implements Runnable {
	final MainActivity activity;
				private final List segments;
				private final int index;
				
				CodeStepRunnable(MainActivity activity, List segments, int index) {
				this.activity = activity;
					this.segments = segments;
					this.index = index;
				}

				public void run() {
					activity.animateSegments(this.segments, this.index + 1);
				}
			}
