/*
 * Fills in ManualConnectionActivity's address and port, presses its button, and checks the
 * AuthenticationActivity it starts and the profile passed to it. connect optionally passes a
 * profile in and requires the screen to finish after the press. The tests then open or inspect the
 * next started activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** Manual connection by address and port. */
@RunWith(RobolectricTestRunner.class)
public class ManualConnectionTest {
  /**
   * One host per test instance; its app records the activities the screen starts.
   */
  final AndroidHost host = new AndroidHost();

  ManualConnectionActivity connect(TVProfile passed, String address, String port) {
    // Built without AndroidHost.open: this screen binds no service, the next one does, with its profile.
    ManualConnectionActivity screen = Robolectric.buildActivity(ManualConnectionActivity.class,
        new Intent(host.app, ManualConnectionActivity.class).putExtra("deviceprofile", passed)).setup().get();
    screen.addressField.setText(address);
    screen.portField.setText(port);
    screen.findViewById(R.id.manual_connection_button).performClick();
    assertTrue(screen.isFinishing());
    return screen;
  }

  @Test
  public void anAddressAndPortConnectToTheTvThere() throws Exception {
    TvPeer peer = new TvPeer();
    try {
      // Uses the live TvPeer's port: opening authentication makes the phone send a session
      // request, which the peer receives.
      connect(null, "127.0.0.1", "" + peer.address().getPort());
      assertTrue(host.openNext() instanceof AuthenticationActivity);
      assertEquals("SESSION|REQUEST||END", peer.next("SESSION|REQUEST"));
    } finally {
      peer.close();
    }
  }

  @Test
  public void aPortThatIsNotANumberIsTheTvPortAndAPassedTvKeepsItsNameAndId() throws Exception {
    TVProfile den = new TVProfile(new InetSocketAddress("127.0.0.1", 9), "Den");
    den.setInstanceId("id-1");
    // The port "x" is not a number, and the typed address replaces the passed one while the passed
    // name and instance id are kept.
    connect(den, "127.0.0.2", "x");
    Intent auth = shadowOf(host.app).getNextStartedActivity();
    assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
    TVProfile tv = (TVProfile) auth.getSerializableExtra("deviceprofile");
    assertEquals("Den", tv.getName());
    assertEquals("id-1", tv.getInstanceId());
    // The address is resolved in the background, so the test idles until it is set; the port has
    // become 8099.
    assertTrue(AndroidHost.idleUntil(() -> tv.getAddress() != null));
    assertEquals(new InetSocketAddress("127.0.0.2", 8099), tv.getAddress());
  }
}
