/*
 * Tests how MainActivity's list follows TVs found by JmDNS and how each row's status light
 * reflects a session check. One test publishes a real service on loopback and watches the row
 * appear and disappear. Another feeds hand-built ServiceEvents straight to the activity's listener
 * to test ordering, duplicates and removal of saved TVs. The third saves TVs whose peers grant,
 * forget, close silently or are absent, waits until every check has finished, and compares the
 * icon resources. close shuts the published service, the activity's discovery instance and the
 * peer in that order.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.ConnectionStatus;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceInfoImpl;
import javax.net.ssl.SSLSocket;

/** TVs found on the network join MainActivity's list and leave it; each shows its session check. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
  /**
   * The service type registered on loopback here, and the type the hand-built events report.
   */
  static final String TYPE = "_yctvwidgets._tcp.local.";
  MainActivity main;
  JmDNS tv;
  TvPeer peer;

  @After
  public void close() throws Exception {
    if (tv != null) {
      tv.close();
    }
    // discoveryRegistrar may still be null if discovery never started.
    if (main != null && main.discoveryRegistrar != null) {
      main.discoveryRegistrar.close();
    }
    if (peer != null) {
      peer.close();
    }
  }

  @Test
  public void tvOnTheNetworkJoinsAndLeavesTheList() throws Exception {
    MainScreenTest.wifi(true);
    MainScreenTest.prefs().putBoolean("show_welcome", false).putBoolean("show_demo", false).commit();
    ActivityController<MainActivity> screen = new AndroidHost().launch();
    main = screen.get();
    tv = JmDNS.create(InetAddress.getByName("127.0.0.1"));
    // Port 1 and empty text; only the name matters to the list.
    ServiceInfo service = ServiceInfo.create(TYPE, "Den TV", 1, "");
    tv.registerService(service);
    // Resolution is asynchronous, so the test waits until the list holds exactly this name.
    assertTrue(AndroidHost.idleUntil(() -> names().equals(Arrays.asList("Den TV"))));
    tv.unregisterService(service);
    assertTrue(AndroidHost.idleUntil(() -> main.profileAdapter.getCount() == 0));
    // leaving the screen stops discovery and closes its instance
    screen.pause();
    // Pausing the screen leads to the JmDNS instance being cancelled, which happens
    // asynchronously.
    assertTrue(AndroidHost.idleUntil(() -> ((JmDNSImpl) main.discoveryRegistrar).isCanceled()));
  }

  @Test
  public void foundTvGoesBeforeTheDemoOnceAndASavedOneStaysWhenItLeaves() throws Exception {
    MainScreenTest.saveTwoTvs();
    MainScreenTest.wifi(false);
    main = new AndroidHost().launch().get();
    ServiceDiscoveryListener listener = (ServiceDiscoveryListener) main.discoveryService;
    listener.serviceResolved(resolved("Den TV", "127.0.0.2"));
    // The same name resolved twice still gives a single row.
    listener.serviceResolved(resolved("Den TV", "127.0.0.2"));
    // "Kitchen" adds no row of its own; the list keeps the saved "Kitchen TV" entry.
    listener.serviceResolved(resolved("Kitchen", "127.0.0.1"));
    // The newly found Den TV is placed before the demo entry.
    assertEquals(Arrays.asList("Kitchen TV", "Bedroom TV", "Den TV", "Demo TV"), names());
    listener.serviceRemoved(removed("Den TV"));
    listener.serviceRemoved(removed("Kitchen"));
    // Removing Den drops it, the saved Kitchen TV stays, and an unknown name changes nothing.
    listener.serviceRemoved(removed("Never resolved"));
    assertEquals(Arrays.asList("Kitchen TV", "Bedroom TV", "Demo TV"), names());
  }

  @Test
  public void statusLightShowsEachTvsSessionCheck() throws Exception {
    peer = new TvPeer();
    // The peer grants only id-granted, so the row with id-old gets a different answer.
    peer.grant("id-granted");
    int port = peer.address().getPort();
    ConnectionDatabase db = new ConnectionDatabase(RuntimeEnvironment.getApplication());
    db.insertConnection("Granted TV", "id-granted", "127.0.0.1", port, "300");
    db.insertConnection("Forgotten TV", "id-old", "127.0.0.1", port, "200");
    // Nothing listens on port 1 of loopback, so this check fails to connect.
    db.insertConnection("Gone TV", "id-gone", "127.0.0.1", 1, "100");
    ServerSocket mute = TvPeer.tlsServer();
    new Thread(() -> {
      try (SSLSocket line = (SSLSocket) mute.accept()) {
        // Finishes the handshake and then closes, so that TV answers the session check with
        // nothing.
        line.startHandshake(); // then closes without a status reply
      } catch (Exception e) {
        // the test ended
      }
    }).start();
    db.insertConnection("Mute TV", "id-mute", "127.0.0.1", mute.getLocalPort(), "400");
    db.close();
    MainScreenTest.prefs().putBoolean("show_welcome", false).commit();
    MainScreenTest.wifi(false);
    main = new AndroidHost().launch().get();
    // A TV without an instance id is inserted at position 4.
    main.profileAdapter.insertConnection(new TVProfile(peer.address(), "New TV"), 4);
    AndroidHost.texts(main);
    assertTrue(AndroidHost.idleUntil(() -> {
      // Waits until each of the first five rows has a final status, neither null nor IN_PROGRESS.
      for (int i = 0; i < 5; i++) {
        ConnectionStatus status = main.profileAdapter.getConnection(i).getAvailability();
        if (status == null || status == ConnectionStatus.IN_PROGRESS) {
          return false;
        }
      }
      return true;
    }));
    // Expected icons in list order, including the row past the five that are waited on.
    assertEquals(Arrays.asList(R.drawable.icon_red_light, R.drawable.icon_green_light, R.drawable.icon_triangle,
        R.drawable.icon_red_light, R.drawable.icon_yellow_light, R.drawable.icon_dead), lights());
    mute.close();
    // The check cleared the stored instance id of the row at position 2.
    assertNull(main.profileAdapter.getConnection(2).getInstanceId());
  }

  List<String> names() {
    return MainScreenTest.names(main.profileAdapter);
  }

  List<Integer> lights() {
    Integer[] lights = new Integer[main.profileAdapter.getCount()];
    for (int i = 0; i < lights.length; i++) {
      ImageView light = (ImageView) main.profileAdapter.getView(i, null, null).findViewById(R.id.tv_status_icon);
      // Reads back the resource id each row's status drawable was created from.
      lights[i] = shadowOf(light.getDrawable()).getCreatedFromResId();
    }
    return Arrays.asList(lights);
  }

  /** A resolved service as JmDNS reports it, on port 1 of the address. */
  static ServiceEvent resolved(String name, String address) throws Exception {
    // Port 1. addAddress is private, so it is called through reflection to attach the IPv4
    // address.
    ServiceInfoImpl info = new ServiceInfoImpl(TYPE, name, "", 1, 0, 0, false, "");
    Method addAddress = ServiceInfoImpl.class.getDeclaredMethod("addAddress", Inet4Address.class);
    addAddress.setAccessible(true);
    addAddress.invoke(info, InetAddress.getByName(address));
    return event(name, info);
  }

  /** A removal as JmDNS reports it: the name without an address. */
  static ServiceEvent removed(String name) {
    // Port 0 and no address, matching a removal.
    return event(name, ServiceInfo.create(TYPE, name, 0, ""));
  }

  /**
   * An anonymous ServiceEvent whose getters return the given name and info, with no JmDNS instance
   * behind it.
   */
  static ServiceEvent event(final String name, final ServiceInfo info) {
    return new ServiceEvent(TYPE) {
      public JmDNS getDNS() {
        return null;
      }

      public String getType() {
        return TYPE;
      }

      public String getName() {
        return name;
      }

      public ServiceInfo getInfo() {
        return info;
      }
    };
  }
}
