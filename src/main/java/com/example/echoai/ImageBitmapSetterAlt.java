/*
 * Holds the same three fields and behaviour as ImageBitmapSetter: run sets the stored bitmap on
 * the stored ImageView and never reads owner.
 */
package com.example.echoai;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageBitmapSetterAlt implements Runnable {
    final Object owner;
    private final ImageView imageView;
    private final Bitmap bitmap;
    ImageBitmapSetterAlt(Object owner, ImageView imageView, Bitmap bitmap) {
        this.owner = owner;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
