/*
 * Checks the TV apps screen over a PairedTv. Opened from the navigator, the screen subscribes to
 * the TV's widget list, shows each app's name with an icon fetched from this machine, and on a tap
 * sends a launch call and closes. WidgetListActivity.widgetCache is static, so it is reset around
 * each test, and the second open in the first test relies on it having been filled. With the demo
 * profile, neither the apps button nor the video button may start a screen.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The TV's apps, listed from the TV's own list and launched on the TV. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListActivityTest {
  PairedTv tv;

  @Before
  @After
  public void emptyCache() {
    WidgetListActivity.widgetCache = new Object[0];
  }

  @After
  public void close() throws Exception {
    // Only the first test sets tv; the demo test has no TV to close.
    if (tv != null) {
      tv.close();
    }
  }

  @Test
  public void tvAppsAreListedFromTheTvAndLaunchedOnIt() throws Exception {
    tv = new PairedTv();
    String base = tv.serveImages();
    JSONArray widgets = tv.data().getJSONArray("widgets");
    for (int i = 0; i < widgets.length(); i++) {
      // Icons are rewritten to icon0.png, icon1.png and so on under base. The later check on
      // /icon1.png then ties the second row's drawable to its own URL.
      widgets.getJSONObject(i).put("iconURL", base + "/icon" + i + ".png");
    }
    Activity remote = tv.open(NavigatorActivity.class);
    remote.findViewById(R.id.tvapps_button).performClick();
    Activity apps = tv.host.openNext();
    assertEquals("SUBSCRIBE|SERVICE|WIDGETLIST|END", tv.peer.next("SUBSCRIBE|SERVICE"));

    ListView list = (ListView) apps.findViewById(R.id.widgetList);
    for (int i = 0; i < 100 && list.getCount() < 3; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertTrue(AndroidHost.texts(apps).containsAll(Arrays.asList("Video", "Weather", "News")));
    assertNull(shadowOf(apps).getDialogById(0));
    // Row 1 is the second row laid out; its launch is checked below.
    ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.widget_entry_icon);
    for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertNotNull(icon.getDrawable());
    assertTrue(tv.fetched.contains("/icon1.png"));

    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals("CALL|launch|tv.standin.weather|idontcare||END", tv.peer.next("CALL|launch"));
    assertTrue(apps.isFinishing());

    // The list is kept: the next time it is shown at once, with no wait for the TV.
    Activity again = tv.open(WidgetListActivity.class);
    assertTrue(AndroidHost.texts(again).containsAll(Arrays.asList("Video", "Weather", "News")));
    assertNull(shadowOf(again).getDialogById(0));
  }

  @Test
  public void theDemoOpensNeitherTvAppsNorVideos() {
    AndroidHost host = new AndroidHost();
    // The profile is built from a name alone. With it, both clicks below must leave no started
    // activity.
    Activity remote = host.open(new Intent(host.app, NavigatorActivity.class)
        .putExtra("deviceprofile", new TVProfile("Demo")));
    remote.findViewById(R.id.tvapps_button).performClick();
    remote.findViewById(R.id.yvideo_button).performClick();
    assertNull(shadowOf(host.app).getNextStartedActivity());
  }
}
