/*
 * Prepares the state MainActivity reads at start-up, then checks what the screen lists or starts.
 * Setup happens before launch: the show_welcome preference, rows in ConnectionDatabase, and the
 * shadowed connectivity and Wi-Fi services. AndroidHost then launches the activity, and the test
 * inspects the list adapter or the next started intent. The static helpers are shared by other
 * test classes in this package and write to the application's preferences and database.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.ConnectionListAdapter;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's list, the welcome screen and the connection on start-up. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Test
  public void welcomeScreenOnFirstLaunchOnly() {
    AndroidHost host = new AndroidHost();
    // The first launch has no show_welcome preference, so MainActivity starts WelcomeActivity, and
    // openNext builds that started screen.
    host.launch();
    Activity welcome = host.openNext();
    assertTrue(welcome instanceof WelcomeActivity);
    welcome.findViewById(R.id.connect_button).performClick();
    assertTrue(welcome.isFinishing());

    // A second launch shows no welcome screen, and with no saved TVs the list holds only the demo
    // entry.
    MainActivity main = host.launch().get();
    assertNull(shadowOf(host.app).getNextStartedActivity());
    assertEquals(Arrays.asList("Demo TV"), names(main.profileAdapter));
  }

  @Test
  public void connectsOnStartupToTheNewestSavedTv() {
    // With Wi-Fi on, the row saved with "200" wins over "100", and AuthenticationActivity is
    // started with it as "deviceprofile".
    saveTwoTvs();
    wifi(true);
    AndroidHost host = new AndroidHost();
    host.launch();
    Intent next = shadowOf(host.app).getNextStartedActivity();
    assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Kitchen TV", ((TVProfile) next.getSerializableExtra("deviceprofile")).getName());
  }

  @Test
  public void offWifiListsSavedTvsNewestFirstThenTheDemo() {
    saveTwoTvs();
    // Without a network nothing is started. Saved TVs are listed by their last value, highest
    // first, and Demo TV comes after them.
    wifi(false);
    AndroidHost host = new AndroidHost();
    MainActivity main = host.launch().get();
    assertNull(shadowOf(host.app).getNextStartedActivity());
    assertEquals(Arrays.asList("Kitchen TV", "Bedroom TV", "Demo TV"), names(main.profileAdapter));
  }

  /** Two saved TVs on a closed port: the kitchen one was connected last. */
  static void saveTwoTvs() {
    // Turning show_welcome off keeps the welcome screen out of tests that launch MainActivity.
    prefs().putBoolean("show_welcome", false).commit();
    ConnectionDatabase db = new ConnectionDatabase(RuntimeEnvironment.getApplication());
    db.insertConnection("Bedroom TV", "id-bedroom", "127.0.0.1", 1, "100");
    db.insertConnection("Kitchen TV", "id-kitchen", "127.0.0.1", 1, "200");
    db.close();
  }

  static SharedPreferences.Editor prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
  }

  /** Wi-Fi on 127.0.0.1 (so discovery stays on this machine), or no network at all. */
  static void wifi(boolean on) {
    Context app = RuntimeEnvironment.getApplication();
    // When off, a null active network makes the app see no connection at all; when on, a connected
    // Wi-Fi network is reported.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
            true, NetworkInfo.State.CONNECTED) : null);
    // The Wi-Fi info is set in both cases, so anything reading the Wi-Fi address gets 127.0.0.1.
    WifiInfo info = ShadowWifiInfo.newInstance();
    try {
      shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
    } catch (Exception e) {
      // getByName on a literal IP only checks its form, but the checked exception still has to be
      // handled, so it is rethrown unchecked.
      throw new IllegalStateException(e);
    }
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
  }

  /**
   * Collects names in adapter order, so a whole list can be compared in one assertion.
   */
  static List<String> names(ConnectionListAdapter adapter) {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) {
      names.add(adapter.getConnection(i).getName());
    }
    return names;
  }
}
