package com.example.echoai;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds the view and bitmap so setting the image can run later, on whichever thread runs this.
 */
class MainActivity$ChatAdapter$2$1 implements Runnable {
	final MainActivity$ChatAdapter$2 outer;
	private final ImageView imageView;
	private final Bitmap bitmap;

	MainActivity$ChatAdapter$2$1(final MainActivity$ChatAdapter$2 outer, final ImageView imageView, final Bitmap bitmap) {
		super();
		this.outer = outer;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	public void run() {
		this.imageView.setImageBitmap(this.bitmap);
	}
}
