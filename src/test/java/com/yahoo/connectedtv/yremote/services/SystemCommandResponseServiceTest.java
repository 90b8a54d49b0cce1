/*
 * Exercises SystemCommandResponseService in two ways. Over a paired TvPeer, MEDIALAUNCH lines must
 * become a single notification with id 0, whose intent views the URL and whose text is the title,
 * or the URL when there is no title. Driven directly, with a Messenger registered in place of the
 * text screen, keyboard commands must work as follows. The first open starts TextEntryActivity.
 * Commands queue while it loads and flush in order when it registers. When it unregisters, queued
 * commands are dropped up to the next open, which starts the screen again.
 */
package com.yahoo.connectedtv.yremote.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.yahoo.connectedtv.ycommand.CommandParser;
import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.yremote.activities.TextEntryActivity;
import com.yahoo.connectedtv.yremote.activities.TextEntryActivityTest;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The media launch notification and the keyboard queue kept while TextEntryActivity loads. */
@RunWith(RobolectricTestRunner.class)
public class SystemCommandResponseServiceTest {

  static Notification posted(ShadowNotificationManager nm, String text) throws Exception {
    // Polls for about 5 s because the line arrives over a socket. The text is matched, not just id
    // 0, so the second post can be told from the first, which keeps the same id.
    for (int i = 0; i < 100; i++) {
      AndroidHost.idle();
      Notification n = nm.getNotification(0);
      if (n != null && text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
        return n;
      }
      Thread.sleep(50);
    }
    // fail throws, so null is never returned.
    fail("no notification " + text);
    return null;
  }

  @Test
  public void mediaLaunchFromTvPostsNotificationOpeningUrl() throws Exception {
    AndroidHost host = new AndroidHost();
    TvPeer peer = TextEntryActivityTest.pair(host);
    ShadowNotificationManager nm = shadowOf((NotificationManager)
        host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    peer.send("PUBLISH|SERVICE|MEDIALAUNCH|http://127.0.0.1/video|A film|END");
    Notification n = posted(nm, "A film");
    Intent view = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://127.0.0.1/video", view.getDataString());
    // no title: the URL is shown, in place of the last one
    peer.send("PUBLISH|SERVICE|MEDIALAUNCH|http://127.0.0.1/v2||END");
    posted(nm, "http://127.0.0.1/v2");
    assertEquals(1, nm.size());
    peer.close();
  }

  /**
   * Builds a keyboard command with cursor 0; for example, kb(true, "a") parses the line ending in
   * true|0|0|-1|false|false|false||a|END.
   */
  static KeyboardInputCommand kb(boolean onScreen, String text) throws Exception {
    return (KeyboardInputCommand) CommandParser.parse(
        "PUBLISH|INPUT|KEYBOARD|" + onScreen + "|0|0|-1|false|false|false||" + text + "|END");
  }

  @Test
  public void keyboardCommandsQueueWhileTheScreenLoads() throws Exception {
    TVProfile profile = new TVProfile(new InetSocketAddress("127.0.0.1", 8099), "Den");
    Intent bind = new Intent().putExtra("deviceprofile", profile);
    // The service is built and bound by hand with the profile named Den, so the intent of the
    // screen it starts can be checked to carry that profile.
    SystemCommandResponseService service =
        Robolectric.buildService(SystemCommandResponseService.class, bind).create().get();
    service.onBind(bind);
    List<String> shown = new ArrayList<String>();
    Message register = Message.obtain(null, 0);
    // Records each command the service sends as its on-screen flag joined to its text, for example
    // truea, so the list shows both order and kind.
    register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message m) {
        KeyboardInputCommand k = (KeyboardInputCommand) m.getData().getSerializable("daclass");
        shown.add(k.isKeyboardOnScreen() + k.getTotalValue());
      }
    });

    // a close while the keyboard is off does nothing; an open starts the screen with the profile
    service.handleKeyboardCommand(kb(false, "x"));
    assertNull(shadowOf(service).getNextStartedActivity());
    service.handleKeyboardCommand(kb(true, "a"));
    Intent start = shadowOf(service).getNextStartedActivity();
    assertEquals(TextEntryActivity.class.getName(), start.getComponent().getClassName());
    // A service has no task of its own, so an activity started from it must carry
    // FLAG_ACTIVITY_NEW_TASK.
    assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertEquals("Den", ((TVProfile) start.getSerializableExtra("deviceprofile")).getName());

    // queued in order until the screen registers; a close ends the flush and the rest stays queued
    for (String t : new String[] {"ab", "-", "abc"}) {
      service.handleKeyboardCommand(kb(!t.equals("-"), t));
    }
    assertNull(shadowOf(service).getNextStartedActivity());
    // Trace: the queue holds a, then ab, then the close "-", then abc. Registering delivers truea,
    // trueab and false-, and stops after the close, so abc stays queued. z comes after
    // registration and goes straight through, which leaves one pending command.
    service.registerActivity(register);
    service.handleKeyboardCommand(kb(true, "z"));
    AndroidHost.idle();
    assertEquals(Arrays.asList("truea", "trueab", "false-", "truez"), shown);
    assertEquals(1, service.pendingCommands.size());

    // the screen gone: queued commands are dropped up to an open, which starts the screen again
    service.pendingCommands.add(0, kb(false, "-"));
    // Trace: the queue is now [-, abc]. Unregistering drops the close, stops at abc because it is
    // an open, and starts the screen again, leaving abc as the only queued command.
    service.unregisterActivity();
    assertNotNull(shadowOf(service).getNextStartedActivity());
    assertEquals("abc", ((KeyboardInputCommand) service.pendingCommands.get(0)).getTotalValue());
    assertEquals(1, service.pendingCommands.size());
  }
}
