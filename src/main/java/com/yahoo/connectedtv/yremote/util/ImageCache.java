/*
 * Caches image content per URL on two levels: an LRU map in memory that wraps any ContentHandler,
 * and a handler that downloads into a cache directory on disk. init must run before the disk
 * handler first fetches, because the directory is read only when content is requested. Wrapping
 * the disk handler gives a File from memory for recent URLs and from disk for older ones.
 */
package com.yahoo.connectedtv.yremote.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches image content per URL: what a wrapped handler returns is kept in memory (the most
 * recently used 32 results), and createHandler's handler keeps downloads in the context's cache
 * directory.
 */
public final class ImageCache {
  private static final int MAX_ENTRIES = 32;

  /**
   * With access order on, each get moves an entry to the end, and after each put the eldest is
   * dropped once size exceeds 32, so the 33rd distinct key evicts the least recently used one.
   */
  private static final Map memory = Collections.synchronizedMap(
      new LinkedHashMap(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest) {
          return size() > MAX_ENTRIES;
        }
      });

  /**
   * Null until init runs; createHandler's handler reads it on every request.
   */
  private static File directory = null;

  /**
   * The first call picks the cache directory; later calls keep it.
   */
  public static synchronized void init(final Context context) {
    // Only the first context counts; later calls keep the existing directory.
    if (directory == null) {
      directory = new File(context.getCacheDir(), "images");
      // The result of mkdirs is not checked, and a directory that already exists is fine.
      directory.mkdirs();
    }
  }

  /**
   * Answers from memory for a URL the same kind of handler has already read; otherwise asks the
   * handler and remembers its result. A handler that throws leaves nothing cached.
   */
  public static ContentHandler wrap(final ContentHandler handler) {
    return new ContentHandler() {
      @Override
      public Object getContent(final URLConnection connection) throws IOException {
        // The handler's class name is part of the key, so two handler types reading the same URL
        // keep separate entries, such as one key for the disk handler and another for a bitmap
        // handler.
        final String key = handler.getClass().getName() + " " + connection.getURL();
        Object content = memory.get(key);
        // A handler that returns null is asked again on every call, since a stored null cannot be
        // told from a missing entry.
        if (content == null) {
          content = handler.getContent(connection);
          memory.put(key, content);
        }
        return content;
      }
    };
  }

  /**
   * Returns a handler that saves the content in the cache directory, named by the URL's hash, and
   * returns the File; a URL already saved there is not fetched again.
   */
  public static ContentHandler createHandler() {
    return new ContentHandler() {
      @Override
      public Object getContent(final URLConnection connection) throws IOException {
        final File file = new File(directory,
            Integer.toHexString(connection.getURL().toString().hashCode()));
        if (!file.exists()) {
          // The download goes to a .part file and is renamed only when complete, so file.exists is
          // true only for finished downloads and a failed one is fetched again next time.
          final File partial = new File(directory, file.getName() + ".part");
          final InputStream in = connection.getInputStream();
          final OutputStream out = new FileOutputStream(partial);
          try {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
              out.write(buffer, 0, count);
            }
          } finally {
            // Both streams are closed even when reading or writing throws.
            out.close();
            in.close();
          }
          partial.renameTo(file);
        }
        return file;
      }
    };
  }
}
