/*
 * Exercises NavigatorActivity over a socket to the TvPeer that PairedTv sets up. Taps, touches and
 * flings must send PUBLISH or CALL lines, and lines sent as the TV must update the screen. open
 * gives each test a fresh screen and first reads off the username CALL the screen sends on start,
 * so later reads see only what the test triggers. Replies are handled off the main thread and
 * posted to it, so the tests sleep and idle the main looper in loops until the UI catches up.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionStatus;

import host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The remote screen against a paired TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest {
  PairedTv tv;
  NavigatorActivity nav;

  @Before
  public void open() throws Exception {
    tv = new PairedTv();
    nav = (NavigatorActivity) tv.open(NavigatorActivity.class);
    // The screen asks for the user name as soon as it opens, before any test step.
    assertEquals("CALL|fetchUsername|com.yahoo.widgets.tv.settings|icanhazusername||END", tv.peer.next("CALL"));
  }

  @After
  public void close() throws Exception {
    // pendingReconnect is static and set when the line drops; clearing it keeps one test from
    // affecting the next.
    MainActivity.pendingReconnect = null;
    tv.close();
  }

  private String text(int id) {
    return ((TextView) nav.findViewById(id)).getText().toString();
  }

  private String key(String key) {
    return "PUBLISH|INPUT|NAVIGATION|" + key + "|END";
  }

  /** Sends a line from the TV and lets the phone handle it. */
  private void fromTv(String line) throws Exception {
    tv.peer.send(line);
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
  }

  /**
   * Down time and event time are both now and meta state is 0; only the action and position matter
   * to the views here.
   */
  private static MotionEvent touch(int action, float x, float y) {
    return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
  }

  @Test
  public void keysGoToTheTvAndTheLoginButtonShowsTheUser() throws Exception {
    // Waits up to about 2.5 s for the username reply to reach the login button.
    for (int i = 0; i < 50 && !text(R.id.login_button).equals("couchviewer"); i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertEquals("couchviewer", text(R.id.login_button));
    assertEquals("Living room", text(R.id.tvname_button));

    nav.findViewById(R.id.navup).performClick();
    assertEquals(key("press_up"), tv.peer.next("PUBLISH"));
    nav.findViewById(R.id.login_button).performClick();
    assertEquals("CALL|launch|com.yahoo.widgets.tv.settings|launchProfile|{\"method\":\"devicelogin\"}|END",
        tv.peer.next("CALL"));

    // onLoginChanged with loggedIn false shows "Sign In" and with true shows the username. Another
    // method with loggedIn false leaves the button unchanged, so only onLoginChanged drives it.
    String event = "PUBLISH|WIDGET|com.yahoo.widgets.tv.settings|";
    fromTv(event + "{\"method\":\"onLoginChanged\",\"loggedIn\":false}|END");
    assertEquals("Sign In", text(R.id.login_button));
    fromTv(event + "{\"method\":\"onLoginChanged\",\"loggedIn\":true,\"username\":\"bob\"}|END");
    assertEquals("bob", text(R.id.login_button));
    fromTv(event + "{\"method\":\"onVolume\",\"loggedIn\":false}|END");
    assertEquals("bob", text(R.id.login_button));
  }

  @Test
  public void mediaStateDrivesScrubberPlayPauseAndSeeking() throws Exception {
    SeekBar scrubber = (SeekBar) nav.findViewById(R.id.media_control_scrubber);
    View playPause = nav.findViewById(R.id.navplay);

    // The fields used are visibility, a play state, the duration 300, the position 65 and the
    // title. Time is shown as m:ss, so 65 gives 1:05 and 300 gives 5:00. With state 0 the button
    // sends pause.
    fromTv("PUBLISH|INPUT|MEDIA|STATE|true|0|300|65|A film|END");
    assertEquals(View.VISIBLE, nav.findViewById(R.id.scrubber).getVisibility());
    assertEquals(View.GONE, nav.findViewById(R.id.top_buttons).getVisibility());
    assertTrue(scrubber.isEnabled());
    assertEquals("A film", text(R.id.media_title));
    assertEquals("1:05 / 5:00", text(R.id.media_control_time));
    assertEquals(300, scrubber.getMax());
    assertEquals(65, scrubber.getProgress());
    playPause.performClick();
    assertEquals(key("press_pause"), tv.peer.next("PUBLISH"));

    // The user drags to 120: the TV hears the seek, and positions from the TV are ignored for 2 s.
    scrubber.setProgress(120);
    // setProgress alone sends nothing; stopping the drag sends SEEK with the bar's progress, 120.
    shadowOf(scrubber).getOnSeekBarChangeListener().onStopTrackingTouch(scrubber);
    assertEquals("PUBLISH|INPUT|MEDIA|SEEK|120|END", tv.peer.next("PUBLISH"));
    fromTv("PUBLISH|INPUT|MEDIA|STATE|true|0|300|70|A film|END");
    assertEquals(120, scrubber.getProgress());
    // Moving the main looper on 2.1 s passes the 2 s hold, so the next position, 122, is shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    fromTv("PUBLISH|INPUT|MEDIA|STATE|true|0|300|122|A film|END");
    assertEquals(122, scrubber.getProgress());

    // Stopped: progress and time reset, the button plays again.
    fromTv("PUBLISH|INPUT|MEDIA|STATE|true|4|300|122|A film|END");
    assertEquals(0, scrubber.getProgress());
    assertEquals("0:00 / 0:00", text(R.id.media_control_time));
    playPause.performClick();
    assertEquals(key("press_play"), tv.peer.next("PUBLISH"));

    // The controls leave the screen when the TV says so, or when no state came for a while.
    fromTv("PUBLISH|INPUT|MEDIA|STATE|false|1|300|0|A film|END");
    assertEquals(View.GONE, nav.findViewById(R.id.scrubber).getVisibility());
    assertFalse(scrubber.isEnabled());
    fromTv("PUBLISH|INPUT|MEDIA|STATE|true|1|300|0|A film|END");
    // The refresh task is run by hand rather than waited for; after it the scrubber stays gone
    // even though the last state said visible.
    new NavigatorRefreshTask(nav).run();
    AndroidHost.idle();
    assertEquals(View.GONE, nav.findViewById(R.id.scrubber).getVisibility());
    assertEquals(View.VISIBLE, nav.findViewById(R.id.top_buttons).getVisibility());
  }

  @Test
  public void onlyArrowAndSkimKeysRepeatWhileHeld() throws Exception {
    // Up is held and then cancelled, stop is held, and down is pressed but moved out to a
    // transparent corner. Only up is expected to send anything.
    View up = nav.findViewById(R.id.navup);
    View down = nav.findViewById(R.id.navdown);
    View stop = nav.findViewById(R.id.navstop);
    // Transparent corners of the round key are not part of it.
    assertFalse(nav.findViewById(R.id.navleft).onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));

    // 24,24 is inside the round key, unlike 1,1.
    up.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 24, 24));
    stop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 24, 24));
    down.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 24, 24));
    down.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 1));
    // Up is held 1.7 s before the cancel, which the test expects to yield two or three press_up
    // lines. The extra second and the enter click then mark the end of any repeats.
    Thread.sleep(1700);
    up.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 24, 24));
    Thread.sleep(1000);
    AndroidHost.idle();
    nav.findViewById(R.id.naventer).performClick();
    int repeats = 0;
    // Counts lines until press_enter, and any line that is not press_up fails, so stop and down
    // must have sent nothing.
    for (String line = tv.peer.next("PUBLISH"); !key("press_enter").equals(line); line = tv.peer.next("PUBLISH")) {
      assertEquals(key("press_up"), line);
      repeats++;
    }
    assertTrue("repeats " + repeats, repeats >= 2 && repeats <= 3);
  }

  @Test
  public void gesturePadSendsFlingsAndTheChoiceIsRemembered() throws Exception {
    nav.findViewById(R.id.gesture_button).performClick();
    View pad = nav.findViewById(R.id.navgesture);
    assertEquals(View.VISIBLE, pad.getVisibility());
    assertEquals(View.GONE, nav.findViewById(R.id.navcontrols).getVisibility());

    // Case two has equal velocities of 900 and is expected as down, the axis with the longer
    // travel (210 down against 140 across). The fling at velocity 100 sends nothing, because the
    // next line read is the pad's enter.
    NavigatorFlingListener flings = new NavigatorFlingListener(nav);
    flings.onFling(touch(0, 120, 200), touch(2, 120, 50), 0, -900);
    assertEquals(key("press_up"), tv.peer.next("PUBLISH"));
    flings.onFling(touch(0, 120, 20), touch(2, 260, 230), 900, 900);
    assertEquals(key("press_down"), tv.peer.next("PUBLISH"));
    flings.onFling(touch(0, 200, 120), touch(2, 20, 130), -900, 10);
    assertEquals(key("press_left"), tv.peer.next("PUBLISH"));
    flings.onFling(touch(0, 20, 120), touch(2, 200, 120), 900, 0);
    assertEquals(key("press_right"), tv.peer.next("PUBLISH"));
    flings.onFling(touch(0, 20, 120), touch(2, 200, 120), 100, 0);
    pad.performClick();
    assertEquals(key("press_enter"), tv.peer.next("PUBLISH"));

    // Reopening reads the remembered gestureControl preference and shows the pad again. Swapping
    // from the menu brings back the keys and stores false.
    NavigatorActivity again = (NavigatorActivity) tv.open(NavigatorActivity.class);
    assertEquals(View.VISIBLE, again.findViewById(R.id.navgesture).getVisibility());
    assertEquals(View.GONE, again.findViewById(R.id.navcontrols).getVisibility());
    shadowOf(again).clickMenuItem(R.id.inputmethodswap);
    assertEquals(View.VISIBLE, again.findViewById(R.id.navcontrols).getVisibility());
    assertFalse(again.getPreferences(0).getBoolean("gestureControl", true));
  }

  @Test
  public void backKeepsTheSessionAndALostLineClosesTheScreenForAReconnect() throws Exception {
    // Back with an available TV leaves the screen open.
    nav.onBackPressed();
    assertFalse(nav.isFinishing());

    // Closing the peer drops the line. The screen must finish within about 5 s and leave the
    // profile in MainActivity.pendingReconnect.
    tv.peer.close();
    for (int i = 0; i < 100 && !nav.isFinishing(); i++) {
      Thread.sleep(50);
      AndroidHost.idle();
    }
    assertTrue(nav.isFinishing());
    assertEquals(tv.profile.getName(), MainActivity.pendingReconnect.getName());

    NavigatorActivity offline = (NavigatorActivity) tv.open(NavigatorActivity.class);
    // With the profile marked not available, back does finish the screen.
    offline.deviceProfile.setAvailabilitySilently(ConnectionStatus.NOT_AVAILABLE);
    offline.onBackPressed();
    assertTrue(offline.isFinishing());
  }
}
