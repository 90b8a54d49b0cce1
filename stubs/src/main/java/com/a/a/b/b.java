// Replacement for the bitmap content handler of an image-loading library that no registry serves
// (obfuscated name kept): decodes the connection's content into a Bitmap.
package com.a.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public final class b extends ContentHandler {
  @Override
  public Object getContent(final URLConnection connection) throws IOException {
    final InputStream in = connection.getInputStream();
    try {
      final Bitmap bitmap = BitmapFactory.decodeStream(in);
      if (bitmap == null) {
        throw new IOException("not an image: " + connection.getURL());
      }
      return bitmap;
    } finally {
      in.close();
    }
  }
}
