/*
 * Runnable of the same shape as ChatAdapterImageSetter, held by ChatAdapterImageTaskAlt, that puts
 * a bitmap on an ImageView when run.
 */
package com.example.echoai;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ChatAdapterImageSetterAlt implements Runnable {
	final ChatAdapterImageTaskAlt outer;
	private final ImageView imageView;
	private final Bitmap bitmap;

	ChatAdapterImageSetterAlt(final ChatAdapterImageTaskAlt outer, final ImageView imageView, final Bitmap bitmap) {
		super();
		this.outer = outer;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	/**
	 * Android lets only the thread that created a view change it, so run must execute on that
	 * thread.
	 */
	public void run() {
		this.imageView.setImageBitmap(this.bitmap);
	}
}
