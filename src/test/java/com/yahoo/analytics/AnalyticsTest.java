/*
 * Robolectric tests for the analytics library: a page view kept while offline and sent once
 * online, the size limits of the in-memory and SQLite buffers, event fields kept through the
 * buffers, and the Base64 encoder's line breaks. The Tracker is started once per process, and its
 * context is reset to each test's application before every test.
 */
package com.yahoo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.connectedtv.yremote.analytics.AnalyticsSetup;

import host.AndroidHost;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Page views recorded and sent, the buffers' limits and the encoder. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

  /** The Tracker is started once per process; it reads this test's application, as the app has one. */
  @Before
  public void tracker() {
    if (!AnalyticsSetup.isInitialized()) {
      AnalyticsSetup.initialize(RuntimeEnvironment.getApplication());
    }
    // Robolectric gives each test its own application, so the singleton Tracker is pointed at the
    // current one.
    Tracker.getInstance().context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void mainScreenPageViewIsKeptOfflineAndSentOnline() throws Exception {
    final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    // Port 0 lets the system pick a free loopback port, read back through getAddress.
    HttpServer sender = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    sender.createContext("/", exchange -> {
      // Each request is recorded as its URI, a space and its body, which is the form the
      // assertions below take apart.
      posts.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      // A length of -1 means the response has no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    sender.start();
    try {
      // Routing the client through the local server as a proxy makes requests arrive with their
      // full URI, which is why the recorded post starts with the whole endpoint address.
      AnalyticsClient.getInstance().httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
          new HttpHost("127.0.0.1", sender.getAddress().getPort()));
      Tracker.getInstance().flush();
      posts.poll(1, TimeUnit.SECONDS);
      // Anything queued before this test is flushed and discarded, so only the launch's page view
      // is checked below.
      posts.clear();

      // The launch is expected to record the main screen's page view.
      new AndroidHost().launch();
      ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo online = network.getActiveNetworkInfo();
      // With no active network, the flush must send nothing within 500 ms and keep the event.
      shadowOf(network).setActiveNetworkInfo(null);
      Tracker.getInstance().flush();
      assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
      shadowOf(network).setActiveNetworkInfo(online);
      Tracker.getInstance().flush();
      // Restoring the network and flushing again must send the kept event within 5 seconds.
      String post = posts.poll(5, TimeUnit.SECONDS);

      assertTrue(post, post.startsWith("http://analytics.query.example/v1/public/yql?format=json&yhlEnv=prod q="));
      // The +3 skips the space and q= before the URL-decoded query.
      String query = URLDecoder.decode(post.substring(post.indexOf(" q=") + 3), "UTF-8");
      assertTrue(query.startsWith("INSERT INTO data.track (trackdata) VALUES ('"));
      // The JSON sits between the first and last single quote of the VALUES clause.
      JSONObject payload = new JSONObject(query.substring(query.indexOf('\'') + 1, query.lastIndexOf('\'')));
      assertEquals(669, payload.getJSONObject("bp").getInt("prop"));
      JSONArray events = payload.getJSONArray("r");
      // Exactly one event proves the offline flush neither dropped nor sent it twice.
      assertEquals(1, events.length());
      assertEquals("pv", events.getJSONObject(0).getString("t"));
      // The space id matches AnalyticsSetup's APP_SPACE_ID.
      assertEquals(1196043893, events.getJSONObject(0).getInt("s"));
      assertEquals("1", events.getJSONObject(0).getJSONObject("pp").getString("_o"));
    } finally {
      sender.stop(0);
    }
  }

  @Test
  public void inMemoryBufferFlushesOver64KbTrimsTheOldestAndDrainsAbout3000Bytes() throws Exception {
    InMemoryBuffer buffer = new InMemoryBuffer();
    // At about 1000 estimated bytes each, 65 events make about 65000 bytes, under 64 KB (65536),
    // so no flush is due yet.
    for (int i = 0; i < 65; i++) {
      buffer.add(event(i));
    }
    assertFalse(buffer.shouldFlush());
    // The 66th event brings the estimate to about 66000 bytes, over 65536, so a flush is due.
    buffer.add(event(65));
    assertTrue(buffer.shouldFlush());
    buffer.trim();
    assertFalse(buffer.shouldFlush());
    JSONArray batch = new JSONArray();
    buffer.drainTo(batch);
    assertEquals(4, batch.length());
    // The first drained event is number 1, so trim dropped exactly event 0 and kept the order.
    assertEquals(1, number(batch, 0));
  }

  @Test
  public void sqliteBufferFlushesOverItsRowsTrimsTheOldestAndDrainsAll() throws Exception {
    SqliteBuffer buffer = new SqliteBuffer(3);
    // Draining first empties any stored rows, so the counts start at zero.
    buffer.drainTo(new JSONArray());
    // Five rows exceed the limit of 3, so trim must keep the newest three, numbers 2, 3 and 4.
    for (int i = 0; i < 5; i++) {
      buffer.add(event(i));
    }
    assertTrue(buffer.shouldFlush());
    buffer.trim();
    assertFalse(buffer.shouldFlush());
    JSONArray rows = new JSONArray();
    buffer.drainTo(rows);
    assertEquals(3, rows.length());
    assertEquals(2, number(rows, 0));
    assertEquals("pv", rows.getJSONObject(0).getString("t"));
    rows = new JSONArray();
    buffer.drainTo(rows);
    // An empty second drain shows that drainTo removes the rows it returns.
    assertEquals(0, rows.length());
    buffer.database.close();
  }

  @Test
  public void eventKeepsItsTypeLinkViewsAndClickInfoThroughTheBuffers() throws Exception {
    LinkViewParams links = new LinkViewParams();
    links.addParam("l", "1");
    ClickInfo click = new ClickInfo();
    click.addParam("c", "2");
    // A click event with link-view and click-info params, to check that its type and both param
    // groups survive.
    Event event = new Event(EventType.CLICK, 1, LogLevel.INFO, new EventParams(new PageParams(), links, click));
    JSONObject sent = event.toJson();
    assertEquals("1", sent.getJSONObject("lv").getString("l"));
    assertEquals("2", sent.getJSONObject("ci").getString("c"));
    SqliteBuffer buffer = new SqliteBuffer(3);
    buffer.drainTo(new JSONArray());
    buffer.add(event);
    JSONArray rows = new JSONArray();
    buffer.drainTo(rows);
    // A click is stored and read back with type cl, just as a page view comes back as pv.
    assertEquals("cl", rows.getJSONObject(0).getString("t"));
    buffer.database.close();
  }

  @Test
  public void encoderWritesBase64WithALineFeedAfterEvery72Bytes() {
    byte[] data = new byte[150];
    // A fixed seed gives the same 150 bytes on every run.
    new Random(1).nextBytes(data);
    for (int length = 0; length <= data.length; length++) {
      byte[] part = java.util.Arrays.copyOf(data, length);
      String encoded = Base64Encoder.encode(part);
      // With line feeds removed, the output must equal the JDK's standard Base64 for every length
      // from 0 to 150.
      assertEquals(java.util.Base64.getEncoder().encodeToString(part), encoded.replace("\n", ""));
      // The line feed count must be length / 72, such as 0 for 71 bytes, 1 for 72 and 2 for 150;
      // split with -1 keeps a trailing empty part, so a final line feed also counts.
      assertEquals(length / 72, encoded.split("\n", -1).length - 1);
    }
    // The first 72 bytes encode to 72 / 3 * 4 = 96 characters, so the first line feed sits at
    // index 96.
    assertEquals(96, Base64Encoder.encode(data).indexOf('\n'));
  }

  /** A page view of 1000 estimated bytes carrying its number. */
  static Event event(int number) {
    PageParams params = new PageParams();
    // The number is left-justified in 999 characters, such as 7 followed by 998 spaces, which
    // gives each event the same estimated size.
    params.addParam("v", String.format("%-999d", number));
    return new Event(EventType.PAGEVIEW, 1, LogLevel.INFO, new EventParams(params, null, null));
  }

  static int number(JSONArray events, int index) throws Exception {
    // trim removes the padding added by the %-999d format before parsing.
    return Integer.parseInt(events.getJSONObject(index).getJSONObject("pp").getString("v").trim());
  }
}
