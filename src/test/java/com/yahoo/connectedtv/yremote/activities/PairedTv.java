/*
 * Provides a TvPeer that has granted this phone a session, and a TVProfile pointing at it, so
 * screens that need a paired TV can be opened without going through pairing. open passes the
 * profile as "deviceprofile" through AndroidHost. serveImages optionally starts a local HTTP
 * server that records every path asked of it. close must be called to stop the peer and, if it was
 * started, the image server.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yahoo.connectedtv.yremote.util.ConnectionStatus;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;
import tvstandin.TvPeer;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TV stand-in on 127.0.0.1 that has granted this phone a session, and a profile for it as
 * AuthenticationActivity leaves it (authorized, available), for opening the screens behind pairing.
 */
final class PairedTv {
  final TvPeer peer = new TvPeer();
  final AndroidHost host = new AndroidHost();
  /**
   * The profile takes the peer's bound address, so screens opened with it talk to this peer.
   */
  final TVProfile profile = new TVProfile(peer.address(), "Living room");
  /** Paths requested from the image server, in order. */
  final List<String> fetched = new CopyOnWriteArrayList<String>();
  HttpServer images;

  PairedTv() throws Exception {
    // The id the peer grants is also set as the profile's instance id, and the profile is marked
    // authorized and available.
    peer.grant("remote-1");
    profile.setInstanceId("remote-1");
    profile.setAuthorized(true);
    profile.setAvailabilitySilently(ConnectionStatus.AVAILABLE);
  }

  Activity open(Class screen) {
    return host.open(new Intent(host.app, screen).putExtra("deviceprofile", profile));
  }

  /** The stand-in's data (stubs/tvstandin.json), to edit before the phone asks for it. */
  JSONObject data() {
    return peer.data();
  }

  /** Serves a PNG for every path on 127.0.0.1, 404 for "_large" ones; returns the base URL. */
  String serveImages() throws Exception {
    final byte[] png = Files.readAllBytes(new File("res/drawable/icon.png").toPath());
    // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
    images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    images.createContext("/", (HttpExchange exchange) -> {
      String path = exchange.getRequestURI().getPath();
      fetched.add(path);
      boolean missing = path.contains("_large");
      // A length of -1 tells HttpExchange there is no body, so a 404 goes out empty; a 200
      // declares the PNG's length up front.
      exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : png.length);
      if (!missing) {
        exchange.getResponseBody().write(png);
      }
      // Closing the exchange ends the response.
      exchange.close();
    });
    images.start();
    return "http://127.0.0.1:" + images.getAddress().getPort();
  }

  void close() throws Exception {
    peer.close();
    if (images != null) {
      images.stop(0);
    }
  }
}
