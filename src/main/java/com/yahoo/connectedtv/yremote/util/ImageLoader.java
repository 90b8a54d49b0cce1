/*
 * Loads images from a list of candidate URLs into an ImageView, optionally scaled to the screen
 * width. load() uses the URL at index, and on failure ImageLoadListener advances the index and
 * calls load() again, so the candidates are tried in order. buildCandidates makes such a list from
 * one URL.
 */
package com.yahoo.connectedtv.yremote.util;

import android.app.Activity;
import android.widget.ImageView;

import java.net.ContentHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageLoader {
  private static Map cache = new HashMap();
  List urls;
  ImageView imageView;
  Activity activity;
  int index;
  boolean fitWidth;

  public ImageLoader(
          final String imageUrl, final Activity activity, final ImageView imageView) {
    this(Arrays.asList(imageUrl), activity, imageView, false);
  }

  public ImageLoader(
          final List imageUrls, final Activity activity, final ImageView imageView) {
    this(imageUrls, activity, imageView, false);
  }

  public ImageLoader(final List imageUrls, final Activity activity, final ImageView imageView,
                     final boolean fitWidth) {
    urls = imageUrls;
    this.imageView = imageView;
    this.activity = activity;
    // Loading starts at the first URL.
    index = 0;
    this.fitWidth = fitWidth;
  }

  public final void load() {
    ImageCache.init(activity.getApplicationContext());
    final ContentHandler handler = ImageCache.wrap(new com.a.a.b.b());
    final ContentHandler prefetchHandler = ImageCache.wrap(ImageCache.createHandler());
    final com.a.a.b.d loader = new com.a.a.b.d(handler, prefetchHandler, com.a.a.b.d.a);

    /* Load a remote image into our view */
    loader.a(imageView, (String) urls.get(index), new ImageLoadListener(this));
  }


  /**
   * A URL containing _small yields its _large variant, then itself, then a fixed fallback image;
   * any other URL yields itself and the fallback. E.g. pic_small.png gives pic_large.png,
   * pic_small.png, fallback.
   */
  public static List buildCandidates(final String baseUrl) {
    final List candidates = new ArrayList(2);
    if (baseUrl.contains("_small")) {
      candidates.add(baseUrl.replace("_small", "_large"));
    }
    candidates.add(baseUrl);
    candidates.add("http://cdn.example/a/i/us/cl/dhs/cl/dt_1.png");
    return candidates;
  }
}
