/*
 * Walks the TV's video screens through a PairedTv, which holds the host, the TvPeer and the TV's
 * data. The spotlight screen lists spotlight videos and categories. A category opens
 * VideoListActivity, which calls fetchVideos on the TV. A video opens VideoItemActivity, and play
 * launches that video on the TV. Thumbnails are pointed at images served from this machine, and
 * the order they are fetched in is checked. The list caches are static and outlive a test, so they
 * are emptied before and after each one; otherwise a later test could show old lists without
 * asking the TV.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.yahoo.connectedtv.yremote.R;

import host.AndroidHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

/** The TV's videos, their categories and lists, a video's page and its launch on the TV. */
@RunWith(RobolectricTestRunner.class)
public class VideoSpotlightActivityTest {
  PairedTv tv;

  @Before
  public void pair() throws Exception {
    tv = new PairedTv();
  }

  @Before
  @After
  public void emptyCaches() throws Exception {
    WidgetListActivity.widgetCache = new Object[0];
    // These fields are reached by reflection, so renaming either one makes getDeclaredField throw
    // NoSuchFieldException and every test fail before it starts.
    for (String cache : new String[] {"spotlightCache", "categoryCache"}) {
      Field field = VideoSpotlightActivity.class.getDeclaredField(cache);
      field.setAccessible(true);
      field.set(null, new Object[0]);
    }
  }

  @After
  public void close() throws Exception {
    tv.close();
  }

  /** Waits until the list shows this many entries. */
  private static void await(Activity screen, int id, int count) throws Exception {
    AdapterView list = (AdapterView) screen.findViewById(id);
    // Polls for about 5 s. The final assertEquals also fails if the list grew past count, not only
    // if it stayed short.
    for (int i = 0; i < 100 && list.getCount() < count; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertEquals(count, list.getCount());
  }

  @Test
  public void spotlightCategoryListVideoPageAndLaunch() throws Exception {
    // Thumbnails from this machine, where only the "_small" sizes exist.
    String base = tv.serveImages();
    JSONObject videos = tv.data().getJSONObject("videos");
    JSONArray[] lists = {tv.data().getJSONArray("spotlight"), videos.getJSONArray("nature"), videos.getJSONArray("cooking")};
    for (JSONArray list : lists) {
      for (int i = 0; i < list.length(); i++) {
        // Each thumbnail URL's host part is replaced with base from serveImages. The pictures are
        // then fetched from there, and their paths show up in tv.fetched.
        list.getJSONObject(i).put("thumbnail", list.getJSONObject(i).getString("thumbnail").replace("http://127.0.0.1", base));
      }
    }
    Activity remote = tv.open(NavigatorActivity.class);
    remote.findViewById(R.id.yvideo_button).performClick();
    VideoSpotlightActivity spotlight = (VideoSpotlightActivity) tv.host.openNext();
    // The TV's data must give two spotlight videos and two categories.
    await(spotlight, R.id.video_spotlight, 2);
    await(spotlight, R.id.video_category_list, 2);
    assertTrue(AndroidHost.texts(spotlight).containsAll(Arrays.asList("Otters at play", "Bread in an hour", "Nature", "Cooking")));
    assertNull(shadowOf(spotlight).getDialogById(0));

    AdapterView categories = (AdapterView) spotlight.findViewById(R.id.video_category_list);
    // The first category, Nature, must make the list screen send one fetchVideos call that names
    // nature.
    categories.performItemClick(null, 0, 0);
    VideoListActivity category = (VideoListActivity) tv.host.openNext();
    assertEquals("CALL|fetchVideos|com.yahoo.widgets.tv.yahoovideo|Nature-fetch|nature|END", tv.peer.next("CALL|fetchVideos"));
    await(category, R.id.video_list, 2);
    assertTrue(AndroidHost.texts(category).containsAll(Arrays.asList("Nature", "Otters at play", "Geese flying south")));
    assertNull(shadowOf(category).getDialogById(0));

    ((AdapterView) category.findViewById(R.id.video_list)).performItemClick(null, 0, 0);
    VideoItemActivity video = (VideoItemActivity) tv.host.openNext();
    assertTrue(AndroidHost.texts(video).containsAll(Arrays.asList("Otters at play",
        new Date(1300000000000L).toString(), "Two otters and a log.")));
    // The large picture is tried first; it is missing, so the small one is shown, fitted to the width.
    ImageView picture = (ImageView) video.findViewById(R.id.video_item_thumbnail);
    // The picture arrives asynchronously, so the test polls for about 5 s until a drawable is set.
    for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertTrue(picture.getDrawable() != null);
    // indexOf gives -1 for a path that was never fetched. The check therefore needs the large path
    // present and fetched before the small one.
    int large = tv.fetched.indexOf("/thumbs/otters_large.png");
    assertTrue(large >= 0 && large < tv.fetched.indexOf("/thumbs/otters_small.png"));
    // The view's height must equal the display width.
    assertEquals(video.getWindowManager().getDefaultDisplay().getWidth(), picture.getLayoutParams().height);

    video.findViewById(R.id.video_item_play_button).performClick();
    String launch = tv.peer.next("CALL|launch");
    // After the method name the launch line carries the video as JSON, and the title is checked
    // inside it.
    assertTrue(launch, launch.startsWith("CALL|launch|com.yahoo.widgets.tv.yahoovideo|justdoit|{\"method\":\"launchyahoovideo\",\"videoItem\":{"));
    assertTrue(launch, launch.contains("\"title\":\"Otters at play\""));
    assertTrue(video.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    // The screens below close with it.
    category.onActivityResult(1, Activity.RESULT_OK, null);
    assertTrue(category.isFinishing());
    spotlight.onActivityResult(1, Activity.RESULT_OK, null);
    assertTrue(spotlight.isFinishing());
  }

  @Test
  public void withoutTheVideoAppTheTvIsAskedToGetIt() throws Exception {
    // Removing the first entry of the TV's app list before the screen asks for it leaves the
    // screen without the video app.
    tv.data().getJSONArray("widgets").remove(0);
    Activity spotlight = tv.open(VideoSpotlightActivity.class);
    View notInstalled = spotlight.findViewById(R.id.video_not_installed);
    for (int i = 0; i < 100 && notInstalled.getVisibility() != View.VISIBLE; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertEquals(View.VISIBLE, notInstalled.getVisibility());
    assertEquals(View.GONE, spotlight.findViewById(R.id.video_spotlight).getVisibility());
    assertNull(shadowOf(spotlight).getDialogById(0));

    spotlight.findViewById(R.id.video_not_installed_button).performClick();
    // next returns the first line that starts with CALL, so any other call sent earlier would fail
    // this equality.
    assertEquals("CALL|launch|com.yahoo.widgets.tv.yahoovideo|hermionegranger||END", tv.peer.next("CALL"));
    assertTrue(spotlight.isFinishing());
  }
}
