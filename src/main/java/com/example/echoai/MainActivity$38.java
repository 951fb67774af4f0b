package com.example.echoai;

import java.util.List;

	class MainActivity$38 implements Runnable {
	final MainActivity activity;
				private final List segments;
				private final int index;
				
				MainActivity$38(MainActivity activity, List segments, int index) {
				this.activity = activity;
					this.segments = segments;
					this.index = index;
				}

				public void run() {
					activity.animateSegments(this.segments, this.index + 1);
				}
			}
