/*
 * Robolectric tests of the pairing flow from MainActivity through AuthenticationActivity to
 * NavigatorActivity. The TV side is either a local TvPeer that issues codes and grants sessions, a
 * closed port, a server socket that never answers, or missing wifi. Each failure is identified by
 * the number of the dialog the activity shows, read through Robolectric shadows. Results from
 * network threads only become visible after AndroidHost.idleUntil waits for a condition, so
 * assertions follow such waits. close resets shared static state and finishes the open
 * authentication screen, so that nothing carries over into the next test.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

/** Connecting by tapping a TV, pairing by code, and the failure dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
  final AndroidHost host = new AndroidHost();
  TvPeer peer;
  ServerSocket silent;
  Activity auth;

  @After
  public void close() throws Exception {
    // timeoutMs is static, so a shortened value would otherwise carry into later tests.
    AuthenticationActivity.timeoutMs = 30000;
    if (auth != null) {
      // Finishing the screen makes it ignore what its connection and timers report later.
      auth.finish(); // what its line and timers report later is then ignored
    }
    if (peer != null) {
      peer.close();
    }
    if (silent != null) {
      silent.close();
    }
  }

  /**
   * The dialog must be both the last one shown and still showing, so an earlier dialog that was
   * dismissed does not count.
   */
  static boolean shows(Activity activity, int dialog) {
    return Integer.valueOf(dialog).equals(shadowOf(activity).getLastShownDialogId())
        && shadowOf(activity).getDialogById(dialog).isShowing();
  }

  static void click(Activity activity, int dialog, int button) {
    ((AlertDialog) shadowOf(activity).getDialogById(dialog)).getButton(button).performClick();
    // Lets the work posted by the button handler run before the caller checks its effects.
    AndroidHost.idle();
  }

  /** The main screen, past the welcome screen, with the TV in its list as discovery puts it. */
  MainActivity main(TVProfile tv) {
    // Committed synchronously, so the launch already sees the welcome screen turned off.
    PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("show_welcome", false).commit();
    MainActivity main = host.launch().get();
    // Puts the TV at position 0, ahead of the other entries.
    main.profileAdapter.insertConnection(tv, 0);
    return main;
  }

  static void tap(MainActivity main, int position) {
    ((ListView) main.findViewById(R.id.prevconnections)).performItemClick(null, position, 0);
  }

  AuthenticationActivity authenticate(TVProfile tv) {
    // The profile travels as the "deviceprofile" extra, the same key the TV code screen reads
    // later.
    auth = host.open(new Intent(host.app, AuthenticationActivity.class).putExtra("deviceprofile", tv));
    return (AuthenticationActivity) auth;
  }

  void submit(Activity auth, String code) {
    ((EditText) auth.findViewById(R.id.authorization_codeentryfield)).setText(code);
    auth.findViewById(R.id.authorization_submit_button).performClick();
  }

  @Test
  public void tappingATvPairsWithTheCodeItShowsOpensTheRemoteAndSavesTheTv() throws Exception {
    peer = new TvPeer();
    MainScreenTest.wifi(true);
    tap(main(new TVProfile(peer.address(), "Living room")), 0);
    Activity auth = host.openNext();
    assertTrue(auth instanceof AuthenticationActivity);
    // The first request has an empty code field and asks the TV to show a code.
    assertEquals("SESSION|REQUEST||END", peer.next("SESSION|REQUEST"));
    // The code appears only after the peer has handled the request, so the test waits before
    // typing it.
    assertTrue(AndroidHost.idleUntil(() -> peer.code() != null));
    submit(auth, peer.code());
    // The second request carries the typed code; the grant that answers it opens the remote.
    assertNotNull(peer.next("SESSION|REQUEST||"));
    assertTrue(AndroidHost.idleUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
    assertTrue(host.openNext() instanceof NavigatorActivity);
    assertTrue(auth.isFinishing());

    List<TVProfile> saved = TVProfile.loadAll(new ConnectionDatabase(host.app));
    assertEquals(1, saved.size());
    assertEquals("Living room", saved.get(0).getName());
    // The saved TV has an instance id from the grant.
    assertNotNull(saved.get(0).getInstanceId());
  }

  @Test
  public void withoutWifiATvGivesDialog3ButTheDemoOpensTheRemote() throws Exception {
    MainScreenTest.wifi(false);
    MainActivity main = main(new TVProfile(new InetSocketAddress("127.0.0.1", 9), "Den"));
    tap(main, 0);
    // Without wifi, tapping a real TV shows dialog 3 and starts no activity.
    assertTrue(shows(main, 3));
    assertNull(shadowOf(host.app).peekNextStartedActivity());

    // Position 1 is the demo entry, which opens authentication and then the remote even without
    // wifi.
    tap(main, 1);
    assertTrue(host.openNext() instanceof AuthenticationActivity);
    assertTrue(host.openNext() instanceof NavigatorActivity);
  }

  @Test
  public void anEmptyCodeIsNotSentAndAWrongOneGivesDialog6WhoseRetryStartsAgain() throws Exception {
    peer = new TvPeer();
    AuthenticationActivity auth = authenticate(new TVProfile(peer.address(), "Living room"));
    peer.next("SESSION|REQUEST");
    assertTrue(AndroidHost.idleUntil(() -> peer.code() != null));
    // A code of only spaces produces a toast. The next request the peer sees carries "wrong",
    // which shows the blank code was never sent.
    submit(auth, "  ");
    assertEquals(auth.getString(R.string.authenicator_empty_code_toast), ShadowToast.getTextOfLatestToast());
    submit(auth, "wrong");
    assertEquals("SESSION|REQUEST||wrong|END", peer.next("SESSION|REQUEST"));
    assertTrue(AndroidHost.idleUntil(() -> shows(auth, 6)));

    // Retry finishes this screen and starts a new AuthenticationActivity.
    click(auth, 6, DialogInterface.BUTTON_POSITIVE);
    assertTrue(auth.isFinishing());
    Intent again = shadowOf(host.app).getNextStartedActivity();
    assertEquals(AuthenticationActivity.class.getName(), again.getComponent().getClassName());
  }

  @Test
  public void aTvThatIsGoneGivesDialog2WhoseTvCodeConnectsTheSameTvAtTheCodesAddress() throws Exception {
    // Binding and then closing gives a port with no listener, so the connect is refused.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    AuthenticationActivity auth = authenticate(new TVProfile(new InetSocketAddress("127.0.0.1", closed.getLocalPort()), "Den"));
    assertTrue(AndroidHost.idleUntil(() -> shows(auth, 2)));

    // The neutral button opens the TV code screen with the same profile, so the name "Den" carries
    // over.
    click(auth, 2, DialogInterface.BUTTON_NEUTRAL);
    Intent tvCode = shadowOf(host.app).getNextStartedActivity();
    assertEquals(TVCodeConnectionActivity.class.getName(), tvCode.getComponent().getClassName());
    assertEquals("Den", ((TVProfile) tvCode.getSerializableExtra("deviceprofile")).getName());
    TVCodeConnectionActivity screen = (TVCodeConnectionActivity) host.open(tvCode);
    TVCodeConnectionTest.resolve(screen, "z8kflt");
    TVProfile tv = (TVProfile) shadowOf(host.app).getNextStartedActivity().getSerializableExtra("deviceprofile");
    assertEquals("Den", tv.getName());
    assertEquals(new InetSocketAddress("127.0.0.1", 8099), tv.getAddress());
  }

  @Test
  public void aSavedTvThatIsGoneIsSearchedForBehindDialog5ThenDialog4WhenNotFound() throws Exception {
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    TVProfile tv = new TVProfile(new InetSocketAddress("127.0.0.1", closed.getLocalPort()), "Den");
    // With a saved instance id, an unreachable TV starts a search behind dialog 5 rather than
    // giving dialog 2.
    tv.setInstanceId("id-1");
    ConnectionDatabase db = new ConnectionDatabase(host.app);
    tv.save(db, true);
    db.close();
    AuthenticationActivity auth = authenticate(tv);
    assertTrue(AndroidHost.idleUntil(() -> shows(auth, 5)));

    // What discovery reports when its search for the instance id times out (after a minute).
    new AuthenticationConnectionListener(auth).onTimeout();
    AndroidHost.idle();
    assertTrue(shows(auth, 4));
    // Dialog 4 replaces dialog 5 rather than showing on top of it.
    assertFalse(shadowOf(auth).getDialogById(5) != null && shadowOf(auth).getDialogById(5).isShowing());
  }

  @Test
  public void aTvThatDoesNotAnswerGivesDialog7() throws Exception {
    AuthenticationActivity.timeoutMs = 300;
    // This socket never accepts. The connect completes through the backlog but nothing answers, so
    // only the 300 ms timeout ends the wait.
    silent = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
    AuthenticationActivity auth = authenticate(new TVProfile(new InetSocketAddress("127.0.0.1", silent.getLocalPort()), "Den"));
    assertTrue(AndroidHost.idleUntil(() -> shows(auth, 7)));
    assertFalse(shadowOf(auth).getDialogById(1) != null && shadowOf(auth).getDialogById(1).isShowing());
  }
}
