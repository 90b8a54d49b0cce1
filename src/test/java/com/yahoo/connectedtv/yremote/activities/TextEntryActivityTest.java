/*
 * Checks the on-screen keyboard that the TV opens with KEYBOARD publish lines. pair connects a
 * TvPeer through AuthenticationActivity so that the app's services hold a live session. opened
 * sends a line, waits for the recorded TextEntryActivity intent and builds the screen from it, as
 * the system would. The first test follows text and cursor from TV to phone and back, then the
 * Done button, then a close sent by the TV. The second test feeds commands straight to
 * processCommand to check cursor clamping, state kept across recreation, and commands dropped
 * while paused.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.yahoo.connectedtv.ycommand.CommandParser;
import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The keyboard the TV opens, text and cursor both ways, Done, and the TV closing it. */
@RunWith(RobolectricTestRunner.class)
public class TextEntryActivityTest {
  /**
   * This is the prefix of every keyboard line. Among the fields after it, the tests vary the
   * on-screen flag, the cursor, the field that turns from -1 to 13 on Done, and the text, which is
   * followed by END.
   */
  static final String KB = "PUBLISH|INPUT|KEYBOARD|";
  final AndroidHost host = new AndroidHost();
  TvPeer peer;

  @After
  public void close() throws Exception {
    // Only the first test sets peer, so the second test, which never pairs, leaves nothing to
    // close.
    if (peer != null) {
      peer.close();
    }
  }

  /** Pairs through AuthenticationActivity with a TV that granted the phone's id; the app subscribes to the keyboard. */
  public static TvPeer pair(AndroidHost host) throws Exception {
    TvPeer peer = new TvPeer();
    TVProfile profile = new TVProfile(peer.address(), "Living room");
    // The same id is set on the profile and granted on the peer, so the session the app opens is
    // one the peer grants.
    profile.setInstanceId("phone-1");
    peer.grant("phone-1");
    host.open(new Intent(host.app, AuthenticationActivity.class).putExtra("deviceprofile", profile));
    // the granted session sends code 8: the system service subscribes through the line
    assertNotNull(peer.next("SUBSCRIBE|INPUT|KEYBOARD"));
    assertEquals(NavigatorActivity.class.getName(),
        shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    return peer;
  }

  /** The screen the TV asks for, as the system would start it from the recorded intent. */
  ActivityController<TextEntryActivity> opened(String line) throws Exception {
    peer.send(line);
    Intent intent = null;
    // Polls up to 100 rounds of 50 ms, about 5 s, and runs the looper each round, because the line
    // reaches the app over a socket. If nothing starts, intent stays null and the next line fails
    // with a NullPointerException rather than an assertion message.
    for (int i = 0; i < 100 && intent == null; i++) {
      Thread.sleep(50);
      AndroidHost.idle();
      intent = shadowOf(host.app).getNextStartedActivity();
    }
    assertEquals(TextEntryActivity.class.getName(), intent.getComponent().getClassName());
    // On this host a started activity is only recorded, so the test builds the screen from the
    // intent itself.
    ActivityController<TextEntryActivity> c = Robolectric.buildActivity(TextEntryActivity.class, intent).setup();
    AndroidHost.idle();
    return c;
  }

  @Test
  public void keyboardOpenedByTvSendsTextBothWaysAndCloses() throws Exception {
    peer = pair(host);
    ActivityController<TextEntryActivity> c = opened(KB + "true|0|3|-1|false|false|false||abc|END");
    TextEntryActivity screen = c.get();
    EditText field = (EditText) screen.findViewById(R.id.txtentryfield);
    // the command queued while the screen loaded is applied once it registers
    assertTrue(AndroidHost.idleUntil(() -> field.getText().toString().equals("abc")));
    // 3 is the cursor the TV sent, which is the end of abc.
    assertEquals(3, field.getSelectionEnd());

    field.append("d");
    // Appending one letter makes the app publish its whole state back, with the text abcd and the
    // cursor moved to 4.
    assertEquals(KB + "true|0|4|-1|false|false|false||abcd|END", peer.next(KB));

    peer.send(KB + "true|0|1|-1|false|false|false||xyz|END");
    assertTrue(AndroidHost.idleUntil(() -> field.getText().toString().equals("xyz")));
    assertEquals(1, field.getSelectionEnd());

    screen.findViewById(R.id.done).performClick();
    // Done sends the current text and cursor again, with 13 in the field that was -1, and then
    // finishes the screen.
    assertEquals(KB + "true|0|1|13|false|false|false||xyz|END", peer.next(KB));
    assertTrue(screen.isFinishing());
    // The screen is destroyed, as the system would do after finish, so the next open line must
    // start a new screen, and opened asserts that it does.
    c.pause().stop().destroy();
    AndroidHost.idle();

    // opened again, then closed by the TV
    c = opened(KB + "true|0|0|-1|false|false|false|||END");
    // false in the first field is the TV closing its keyboard, so the screen must finish without
    // any tap.
    peer.send(KB + "false|0|0|-1|false|false|false|||END");
    TextEntryActivity again = c.get();
    assertTrue(AndroidHost.idleUntil(again::isFinishing));
  }

  @Test
  public void tvCursorIsKeptInTheTextAndCommandsWhilePausedAreDropped() throws Exception {
    Intent intent = new Intent(host.app, TextEntryActivity.class);
    // This intent carries no profile, so the services are created without one, and commands reach
    // the screen only through processCommand.
    host.bindServices(intent);
    ActivityController<TextEntryActivity> c = Robolectric.buildActivity(TextEntryActivity.class, intent).setup();
    TextEntryActivity screen = c.get();
    EditText field = (EditText) screen.findViewById(R.id.txtentryfield);
    // A cursor of 9, past the end of abc, is clamped to 3. The next command's -2 is clamped to 0.
    screen.processCommand(CommandParser.parse(KB + "true|0|9|-1|false|false|false||abc|END"));
    assertEquals(3, field.getSelectionEnd());
    screen.processCommand(CommandParser.parse(KB + "true|0|-2|-1|false|false|false||ab|END"));
    assertEquals(0, field.getSelectionEnd());
    // a cursor without a text is kept within the field's text
    screen.processCommand(new KeyboardInputCommand(0, null, 1, "", -1, false, false, false));
    assertEquals(1, field.getSelectionEnd());
    // recreated, as on rotation, the screen keeps its text and cursor
    c.recreate();
    screen = c.get();
    field = (EditText) screen.findViewById(R.id.txtentryfield);
    assertEquals("ab", field.getText().toString());
    assertEquals(1, field.getSelectionEnd());
    c.pause();
    // While paused, the screen must ignore this command rather than keep it for later. The text
    // stays ab right after the call.
    screen.processCommand(CommandParser.parse(KB + "true|0|1|-1|false|false|false||zz|END"));
    assertEquals("ab", field.getText().toString());
  }
}
