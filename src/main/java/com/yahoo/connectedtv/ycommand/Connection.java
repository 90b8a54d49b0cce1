/*
 * Owns one TLS socket to a TV at a fixed address, writes command lines to it and reads lines back
 * on a daemon thread. establish opens the socket, marks the connection active, starts the reader
 * and flushes the lines that write queued while the connection was inactive. write, establish,
 * isActive and the reader's end share this object's lock, so queued lines go out before any line
 * written later. The reader passes each line to the handler; at end of stream or on error it marks
 * the connection inactive, closes the socket and calls onConnectionClosed, after which establish
 * may be called again.
 */
package com.yahoo.connectedtv.ycommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS line to a TV. The TV has its own self-signed certificate, so any certificate is taken
 * (the pairing code is what authorizes the phone). Each line read goes to the handler on this
 * connection's reader thread, and the handler is told when the line closes. Lines written while
 * the line is not up wait and go out when it is (re)established.
 */
public class Connection implements Runnable
{
  /**
   * Milliseconds, used both for the TCP connect and as the read timeout during the handshake.
   */
  private static final int CONNECT_TIMEOUT = 5000;

  private final InetSocketAddress address;
  private final IConnectionHandler handler;
  /**
   * Lines written while inactive, kept in order and cleared once establish has sent them.
   */
  private final List pending = new ArrayList();
  private SSLSocket socket;
  private Writer writer;
  private boolean active;

  public Connection(final InetSocketAddress address, final IConnectionHandler handler)
  {
    this.address = address;
    this.handler = handler;
  }

  /**
   * Opens the line, unless it is up already, and sends what was written before.
   */
  public synchronized void establish() throws IOException
  {
    if(active)
    {
      return;
    }
    try
    {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { new AnyCertificateTrustManager() }, new SecureRandom());
      Socket plain = new Socket();
      plain.connect(address, CONNECT_TIMEOUT);
      // The TLS socket wraps the already connected plain socket; with autoClose true, closing it
      // also closes the plain one.
      SSLSocket newSocket = (SSLSocket) context.getSocketFactory().createSocket(plain,
          address.getHostString(), address.getPort(), true);
      // a peer that does not answer the handshake must not hold this connection's lock for ever
      newSocket.setSoTimeout(CONNECT_TIMEOUT);
      newSocket.startHandshake();
      // Zero means reads wait without limit, which the reader thread needs between messages from
      // the TV.
      newSocket.setSoTimeout(0);
      // Assigned only after a successful handshake, so a failed attempt throws with active still
      // false and pending kept.
      socket = newSocket;
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException("TLS not available: " + e);
    }
    writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
    active = true;
    Thread reader = new Thread(this, "ycommand reader " + address);
    // A daemon thread does not keep the JVM alive on its own.
    reader.setDaemon(true);
    reader.start();

    // Still under the lock, so a write from another thread waits until these earlier lines are
    // out.
    for(Iterator itr = pending.iterator(); itr.hasNext();)
    {
      send((String) itr.next());
    }
    pending.clear();
  }

  private void send(final String line)
  {
    try
    {
      // Adds the line break only when it is missing and flushes each line so it leaves at once; a
      // failed write is only logged, and the line is not queued again.
      writer.write(line.endsWith("\n") ? line : line + "\n");
      writer.flush();
    }
    catch (IOException e)
    {
      Utilities.log(Level.WARNING, "unable to write " + line + ": " + e);
    }
  }

  public synchronized void write(final String line)
  {
    Utilities.log("--> " + line);
    if(active)
    {
      send(line);
    }
    else
    {
      pending.add(line);
    }
  }

  public synchronized boolean isActive()
  {
    return active;
  }

  public void close()
  {
    SSLSocket toClose;
    synchronized (this)
    {
      // Cleared under the lock, but the socket is closed outside it; closing ends the reader's
      // read, so run then reports onConnectionClosed.
      active = false;
      toClose = socket;
    }
    if(toClose != null)
    {
      try
      {
        toClose.close();
      }
      catch (IOException e)
      {
        Utilities.log(Level.WARNING, "close: " + e);
      }
    }
  }

  /**
   * @return the TV's certificate in PEM text, or null when the line is not up
   */
  public String getPeerCertificate()
  {
    try
    {
      // With no socket yet, the NullPointerException lands in the catch and null is returned;
      // chain[0] is the TV's own certificate, MIME-encoded in 64-character lines.
      Certificate[] chain = socket.getSession().getPeerCertificates();
      return "-----BEGIN CERTIFICATE-----\n"
          + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(chain[0].getEncoded())
          + "\n-----END CERTIFICATE-----\n";
    }
    catch (Exception e)
    {
      Utilities.log(Level.WARNING, "no peer certificate: " + e);
      return null;
    }
  }

  /**
   * The reader: hands each line to the handler until the line closes.
   */
  public void run()
  {
    // Kept locally so the end of this loop acts only on its own socket, even after establish has
    // replaced the field.
    SSLSocket readSocket = socket;
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(readSocket.getInputStream(), "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null)
      {
        Utilities.log("<-- " + line);
        try
        {
          handler.onDataAvailable(line);
        }
        catch (CommandParseException e)
        {
          // A line that does not parse is logged and skipped, and reading goes on.
          Utilities.log(Level.WARNING, "unable to parse " + line + ": " + e.reason);
        }
      }
    }
    catch (IOException e)
    {
      Utilities.log("connection read ended: " + e);
    }
    synchronized (this)
    {
      // a newer line may have been established meanwhile
      if(socket == readSocket)
      {
        active = false;
      }
    }
    try
    {
      readSocket.close();
    }
    catch (IOException e)
    {
      Utilities.log(Level.WARNING, "close: " + e);
    }
    // Called after the socket is closed, on this reader thread.
    handler.onConnectionClosed(this);
  }

  /**
   * Takes the TV's self-signed certificate.
   */
  static final class AnyCertificateTrustManager implements X509TrustManager
  {
    public void checkClientTrusted(final X509Certificate[] chain, final String authType)
    {
    }

    public void checkServerTrusted(final X509Certificate[] chain, final String authType)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
      return new X509Certificate[0];
    }
  }
}
