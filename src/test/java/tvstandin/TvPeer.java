package tvstandin;

import host.AndroidHost;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The TV stand-in, run in the test's process on 127.0.0.1 on a free port. */
public final class TvPeer {
  public final TvStandIn tv;
  final ServerSocket server;

  public TvPeer() throws Exception {
    // The path is relative, so the tests must run from the folder that contains stubs.
    tv = new TvStandIn(new JSONObject(new String(Files.readAllBytes(new File("stubs/tvstandin.json").toPath()), "UTF-8")));
    server = tlsServer();
    Thread acceptor = new Thread(() -> {
      try {
        while (true) {
          TvStandIn.Phone phone = tv.new Phone(server.accept());
          tv.phones.add(phone);
          new Thread(phone).start();
        }
      } catch (Exception e) {
        // closed
      }
    });
    // The thread is a daemon, so a test that never calls close does not keep the JVM running.
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /** A server socket on 127.0.0.1, on a free port, with the stand-in's certificate. */
  public static ServerSocket tlsServer() throws Exception {
    // Port 0 asks the system for a free port, and address reads the bound port back from the
    // socket.
    return TvStandIn.tlsContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
  }

  public InetSocketAddress address() {
    return new InetSocketAddress("127.0.0.1", server.getLocalPort());
  }

  /** The next line a phone sent that starts with the prefix, running the main looper meanwhile, up to 5 s; null if none came. */
  public String next(String prefix) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end) {
      AndroidHost.idle();
      // Polling in 50 ms slices keeps the main looper running in between. Lines that do not match
      // the prefix are consumed and lost to later calls.
      String line = tv.heard.poll(50, TimeUnit.MILLISECONDS);
      if (line != null && line.startsWith(prefix)) {
        return line;
      }
    }
    return null;
  }

  /** Sends a line to every connected phone, as typed on the stand-in's console. */
  public void send(String line) {
    // Only phones already accepted get the line; one still connecting misses it.
    for (TvStandIn.Phone phone : tv.phones) {
      phone.send(line);
    }
  }

  /** The TV's data, to change before the phone asks for it. */
  public JSONObject data() {
    return tv.data;
  }

  public String code() {
    return tv.pairingCode;
  }

  public void grant(String instanceId) {
    tv.granted.add(instanceId);
  }

  public void close() throws Exception {
    server.close();
    for (TvStandIn.Phone phone : tv.phones) {
      phone.socket.close();
    }
  }
}
