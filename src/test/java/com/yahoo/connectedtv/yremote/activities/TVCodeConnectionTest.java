package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** The TV code screen. */
@RunWith(RobolectricTestRunner.class)
public class TVCodeConnectionTest {
  final AndroidHost host = new AndroidHost();

  static void resolve(TVCodeConnectionActivity screen, String code) throws InterruptedException {
    screen.codeField.setText(code);
    screen.findViewById(R.id.tvcode_connection_button).performClick();
    // idleUntil runs the main looper for at most about 10 s, so a code that neither resolves nor
    // fails makes this assertion fail rather than hang the test.
    assertTrue(AndroidHost.idleUntil(() -> screen.isFinishing() || ConnectTest.shows(screen, 0)));
  }

  @Test
  public void theCodeOfTheTvsAddressStartsAuthenticationWithTheTvThere() throws Exception {
    // The preference is stored before launch so that MainActivity reads it on its first start. The
    // cast below then expects the next started screen to be the TV code screen that the search
    // button opens.
    PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("show_welcome", false).commit();
    host.launch().get().findViewById(R.id.searchButton).performClick();
    TVCodeConnectionActivity screen = (TVCodeConnectionActivity) host.openNext();
    resolve(screen, "Z8KFLT"); // 127.0.0.1 as one base-36 number
    assertTrue(screen.isFinishing());
    Intent auth = shadowOf(host.app).getNextStartedActivity();
    assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
    TVProfile tv = (TVProfile) auth.getSerializableExtra("deviceprofile");
    assertEquals(new InetSocketAddress("127.0.0.1", 8099), tv.getAddress());
  }

  @Test
  public void aBadCodeOffersToRetryOrToEnterTheAddress() throws Exception {
    TVCodeConnectionActivity screen = (TVCodeConnectionActivity) host.open(new Intent(host.app, TVCodeConnectionActivity.class));
    resolve(screen, "not a code");
    AlertDialog dialog = (AlertDialog) shadowOf(screen).getDialogById(0);
    assertArrayEquals(screen.getResources().getTextArray(R.array.tvcode_fail_options), shadowOf(dialog).getItems());

    // Item 0 is the retry: it must empty the field and leave the screen open. Item 1 then finishes
    // the screen and starts the manual address screen.
    shadowOf(dialog).clickOnItem(0);
    assertEquals("", screen.codeField.getText().toString());
    assertFalse(screen.isFinishing());
    shadowOf(dialog).clickOnItem(1);
    assertTrue(screen.isFinishing());
    assertEquals(ManualConnectionActivity.class.getName(),
        shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
  }
}
