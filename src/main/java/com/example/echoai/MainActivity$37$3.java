package com.example.echoai;

import java.util.List;

		class MainActivity$37$3 implements Runnable {
			final MainActivity$37 owner;
			private final List segments;
					private final int index;
					
					MainActivity$37$3(MainActivity$37 owner, List segments, int index) {
				this.owner = owner;
						this.segments = segments;
					this.index = index;
				}

				public void run() {
				owner.activity.animateSegments(this.segments, this.index + 1);
		}
	}
