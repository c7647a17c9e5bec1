/*
 * Decodes an HTTP response body's byte stream into a Bitmap for Callback subclasses. A null decode
 * result becomes an IOException, so callers never receive a null bitmap.
 */
package com.fenvabex.network.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 图片的解析callback
 */
public abstract class BitmapCallback extends Callback<Bitmap> {
  @Override
  public Bitmap parseResponse(ResponseBody body) throws IOException {
    Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
    if (bitmap == null) {
      throw new IOException("decode bitmap failed");
    }
    return bitmap;
  }
}
