/*
 * Runs CommandRouter and Connection against a real TLS server socket on loopback, with a
 * self-signed key pair built once for the whole class. Each test opens a server socket on a free
 * port. The Connection under test dials that socket while a background thread accepts the
 * connection and completes the handshake. Lines the Connection writes are read through fromPhone,
 * and lines meant for it are injected through toPhone. Recorder queues what subscribers receive
 * and polls with a five-second limit, so a missing delivery fails the test instead of hanging it.
 * acceptLater must always start before the Connection dials, because the handshake blocks until
 * both ends take part.
 */
package com.yahoo.connectedtv.ycommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The router over a real TLS line to a peer on 127.0.0.1 with a self-signed certificate. */
public class CommandRouterTest {
    /**
     * Built once in makeCertificate and shared by every test. Its key managers come from the
     * generated store, and trust managers and randomness are left at their defaults.
     */
    private static SSLContext tls;

    /**
     * Created fresh for each test by listen and closed by closePeer.
     */
    private SSLServerSocket server;
    /**
     * Set only by accepted, so it stays null in a test that never accepts a connection.
     */
    private Socket peer;
    /**
     * UTF-8 line reader over the accepted socket; it returns what the Connection under test wrote.
     */
    private BufferedReader fromPhone;
    private Writer toPhone;

    /** Records what a subscriber is given. */
    static final class Recorder implements ICommandSubscriber {
        /**
         * Unbounded, so add never blocks the thread that delivers to the subscriber; entries keep
         * arrival order.
         */
        final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

        public void onCommandReceived(AbstractCommand command) {
            // Stores the wire form rather than the object, so assertions compare plain strings.
            got.add(command.toCommandString());
        }

        public void onConnectionLost(Connection connection) {
            got.add("lost");
        }

        /**
         * Returns null after five seconds with nothing queued, which makes an expected delivery
         * that never comes fail its assertEquals.
         */
        Object next() throws InterruptedException {
            return got.poll(5, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void makeCertificate() throws Exception {
        // createTempFile leaves an empty file at the path; deleting it lets keytool create the
        // store itself at a unique path.
        File store = File.createTempFile("peer", ".p12");
        store.delete();
        // The JDK's own keytool generates a self-signed RSA key pair. The same password protects
        // both the store and the key, because the same characters are passed to both load and
        // kmf.init.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "tv", "-keyalg", "RSA", "-dname", "CN=peer", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").start();
        // A non-zero exit fails here, before a missing or broken store is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The keys are already loaded into the context, so the file is no longer needed.
        store.delete();
    }

    @Before
    public void listen() throws Exception {
        // Port 0 picks a free port. The socket is bound to loopback only with a backlog of five,
        // and tests read the real port through getLocalPort.
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void closePeer() throws Exception {
        // Closing the server also ends any accept still waiting in a thread started by
        // acceptLater.
        server.close();
        if (peer != null) {
            peer.close();
        }
    }

    private Connection connect(IConnectionHandler handler) throws Exception {
        return new Connection(new InetSocketAddress("127.0.0.1", server.getLocalPort()), handler);
    }

    /** Establishes the connection while the peer accepts it (the TLS handshake needs both). */
    private void establish(final Connection connection) throws Exception {
        // The accept must be pending before establish runs, otherwise the client's handshake has
        // no partner.
        FutureTask<Socket> accepted = acceptLater();
        connection.establish();
        accepted(accepted);
    }

    private FutureTask<Socket> acceptLater() {
        FutureTask<Socket> accepted = new FutureTask<Socket>(new Callable<Socket>() {
            public Socket call() throws Exception {
                SSLSocket socket = (SSLSocket) server.accept();
                // The five-second read timeout keeps fromPhone.readLine from blocking forever when
                // an expected line never arrives.
                socket.setSoTimeout(5000);
                // Forces the server half of the handshake on this thread, so it overlaps with the
                // client's half inside establish.
                socket.startHandshake();
                return socket;
            }
        });
        // Runs on its own thread because accept and the handshake both block until the client side
        // dials.
        new Thread(accepted).start();
        return accepted;
    }

    private void accepted(FutureTask<Socket> accepted) throws Exception {
        // Waits at most five seconds; a failure inside call is rethrown here wrapped in an
        // ExecutionException.
        peer = accepted.get(5, TimeUnit.SECONDS);
        fromPhone = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
        toPhone = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
    }

    private void tell(String line) throws Exception {
        toPhone.write(line + "\n");
        // OutputStreamWriter buffers, so without flush the line would never reach the Connection.
        toPhone.flush();
    }

    @Test
    public void queuesUntilEstablishedAndDeliversByClassAndByRmcKey() throws Exception {
        CommandRouter router = new CommandRouter();
        Recorder byClass = new Recorder();
        Recorder byKey = new Recorder();
        // before there is a connection, and before it is established
        router.registerCommandSubscriber(byClass, MediaLaunchServiceCommand.class);
        router.registerCommandSubscriber(byClass, GrantedSessionCommand.class);
        // Published while there is no connection at all; the lines read later show the router
        // holds it and sends it after establishing.
        router.publishCommand("SESSION|REQUEST|id|END");
        Connection connection = connect(router);
        router.setConnection(connection);
        router.publishCommand("PUBLISH|INPUT|NAVIGATION|up|END");
        router.registerRMCCommandSubscriber("w", "fetchUsername", "c1", byKey);
        // setConnection alone does not establish the connection.
        assertFalse(connection.isActive());

        establish(connection);
        assertTrue(connection.isActive());
        assertTrue(connection.getPeerCertificate().startsWith("-----BEGIN CERTIFICATE-----"));
        // The subscribe line for MEDIALAUNCH comes first, ahead of the queued publishes, which
        // keep their order. GrantedSessionCommand produces no subscribe line of its own.
        assertEquals("SUBSCRIBE|SERVICE|MEDIALAUNCH|END", fromPhone.readLine());
        assertEquals("SESSION|REQUEST|id|END", fromPhone.readLine());
        assertEquals("PUBLISH|INPUT|NAVIGATION|up|END", fromPhone.readLine());

        tell("SESSION|GRANTED|id|END");
        // Five lines go in and only three reach a subscriber: the RETURN with a different call id
        // and the media-state line have no matching subscriber.
        tell("RETURN|fetchUsername|w|other|{}|END"); // another call id: nobody
        tell("PUBLISH|INPUT|MEDIA|STATE|true|0|10|1|t|END"); // class nobody subscribed
        tell("RETURN|fetchUsername|w|c1|{}|END");
        tell("PUBLISH|SERVICE|MEDIALAUNCH|http://v|V|END");
        assertEquals("SESSION|GRANTED|id|END", byClass.next());
        assertEquals("PUBLISH|SERVICE|MEDIALAUNCH|http://v|V|END", byClass.next());
        assertEquals("RETURN|fetchUsername|w|c1|{}|END", byKey.next());

        // the last subscriber of a class leaving unsubscribes it; RMC keys are dropped
        router.unregisterCommandSubscriber(byClass, MediaLaunchServiceCommand.class);
        // byClass was the only subscriber of MediaLaunchServiceCommand, so removing it makes the
        // router write UNSUBSCRIBE.
        assertEquals("UNSUBSCRIBE|SERVICE|MEDIALAUNCH|END", fromPhone.readLine());
        // The key is built from widget id, method and call id, the same three values passed at
        // registration.
        router.unregisterRMCCommandSubscriber(router.generateRmcSubscriberKey("w", "fetchUsername", "c1"), byKey);
        tell("RETURN|fetchUsername|w|c1|{}|END");
        tell("SESSION|GRANTED|id2|END");
        // Waiting for id2, which was sent after the RETURN, gives the RETURN time to be handled
        // before byKey is checked.
        assertEquals("SESSION|GRANTED|id2|END", byClass.next());
        assertTrue(byKey.got.isEmpty());

        // the TV closing the line reaches every subscriber once
        peer.close();
        assertEquals("lost", byClass.next());
        // byKey is no longer registered, so the close does not reach it.
        assertTrue(byKey.got.isEmpty());
        assertFalse(connection.isActive());
    }

    @Test
    public void reestablishSubscribesAgain() throws Exception {
        CommandRouter router = new CommandRouter();
        Recorder subscriber = new Recorder();
        Connection connection = connect(router);
        router.setConnection(connection);
        router.registerCommandSubscriber(subscriber, KeyboardInputCommand.class);
        establish(connection);
        assertEquals("SUBSCRIBE|INPUT|KEYBOARD|END", fromPhone.readLine());
        peer.close();
        assertEquals("lost", subscriber.next());

        // The reconnect must find an accept already pending, as in establish.
        FutureTask<Socket> accepted = acceptLater();
        router.reestablishConnection();
        accepted(accepted);
        // The reconnect sends the router's subscription again on the new socket.
        assertEquals("SUBSCRIBE|INPUT|KEYBOARD|END", fromPhone.readLine());
        tell("PUBLISH|INPUT|KEYBOARD|true|0|1|-1|false|false|false|a|a|END");
        assertEquals("PUBLISH|INPUT|KEYBOARD|true|0|1|-1|false|false|false|a|a|END", subscriber.next());
        // Closing from this side is also reported to subscribers as a loss.
        connection.close();
        assertEquals("lost", subscriber.next());
    }

    @Test
    public void handlerGetsEachLineAndTheClose() throws Exception {
        final List<String> lines = new ArrayList<String>();
        final BlockingQueue<Connection> closed = new LinkedBlockingQueue<Connection>();
        Connection connection = connect(new IConnectionHandler() {
            public void onDataAvailable(String data) throws CommandParseException {
                lines.add(data);
                // Throws CommandParseException for the bad line; the later assertions show the
                // reader keeps reading after the handler throws.
                CommandParser.parse(data);
            }

            public void onConnectionClosed(Connection c) {
                closed.add(c);
            }
        });
        establish(connection);
        connection.write("SESSION|STATUS|x|END");
        assertEquals("SESSION|STATUS|x|END", fromPhone.readLine());
        tell("not a command"); // a line that does not parse does not end the reader
        tell("SESSION|STATUS|x|AUTHORIZED|END");
        // Half-closing sends end of stream, which the Connection reports through
        // onConnectionClosed.
        peer.shutdownOutput();
        assertNotNull(closed.poll(5, TimeUnit.SECONDS));
        // The list is read only after the close is reported, so both lines are already in it.
        assertEquals("[not a command, SESSION|STATUS|x|AUTHORIZED|END]", lines.toString());
    }
}
