/*
 * A GZIP output stream whose deflate level is chosen by resetting the inherited Deflater after
 * construction.
 */
package com.yahoo.analytics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

final class GzipLevelStream extends GZIPOutputStream
{
  final PayloadSender sender;

  GzipLevelStream(PayloadSender sender, OutputStream stream, int level) throws IOException
  {
    super(stream);

    this.sender = sender;
    this.def.setLevel(level);
  }
}
