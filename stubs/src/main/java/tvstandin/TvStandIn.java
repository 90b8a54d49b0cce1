/*
 * A stand-in for the TV device (not part of the app): a small TV that speaks the app's line
 * protocol over TLS on 127.0.0.1 (port 8099, or -Dtv.port / first argument), advertised over mDNS
 * as _yctvwidgets._tcp.local. It pairs phones by a code printed on its console, answers session
 * status, subscriptions, the widget list, fetchUsername and the video methods from
 * stubs/tvstandin.json (or -Dtv.data), logs every key, seek, text and launch it receives, and
 * sends every line typed on its console to the connected phones.
 */
package tvstandin;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.CommandParseException;
import com.yahoo.connectedtv.ycommand.CommandParser;
import com.yahoo.connectedtv.ycommand.ErrorCommand;
import com.yahoo.connectedtv.ycommand.GrantedSessionCommand;
import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.ycommand.MediaControlInputCommand;
import com.yahoo.connectedtv.ycommand.NavigationInputCommand;
import com.yahoo.connectedtv.ycommand.RequestSessionCommand;
import com.yahoo.connectedtv.ycommand.StatusSessionCommand;
import com.yahoo.connectedtv.ycommand.WidgetLaunchMethodCommand;
import com.yahoo.connectedtv.ycommand.WidgetMethodCommand;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class TvStandIn {
    static final String SERVICE_TYPE = "_yctvwidgets._tcp.local.";
    static final char[] STORE_PASSWORD = "standin".toCharArray();

    final JSONObject data;
    /**
     * Granted instance ids live only in memory, so every restart forgets all pairings and phones
     * must pair again.
     */
    final Set<String> granted = ConcurrentHashMap.newKeySet();
    final List<Phone> phones = new CopyOnWriteArrayList<Phone>();
    /** Every line the phones sent, in order. */
    final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    final SecureRandom random = new SecureRandom();
    String pairingCode;

    TvStandIn(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tv.port", "8099"));
        File dataFile = new File(System.getProperty("tv.data", "stubs/tvstandin.json"));
        TvStandIn tv = new TvStandIn(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        SSLServerSocket server = (SSLServerSocket) tlsContext().getServerSocketFactory().createServerSocket(port, 50, loopback);
        JmDNS jmdns = JmDNS.create(loopback);
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, tv.data.getString("name"), port, "TV stand-in"));
        System.out.println("TV stand-in '" + tv.data.getString("name") + "' on 127.0.0.1:" + port
                + ", advertised as " + SERVICE_TYPE);
        System.out.println("Lines typed here go to the phones, e.g.");
        System.out.println("  PUBLISH|INPUT|KEYBOARD|true|0|5|-1|false|false|false||hello|END   (false first: close keyboard)");
        System.out.println("  PUBLISH|INPUT|MEDIA|STATE|true|0|300|42|A film|END   (state 0 playing, 1 paused, 4 stopped)");
        System.out.println("  PUBLISH|SERVICE|MEDIALAUNCH|http://127.0.0.1/video|A film|END");
        System.out.println("  PUBLISH|WIDGET|<settings widget>|{\"method\":\"onLoginChanged\",\"loggedIn\":true,\"username\":\"bob\"}|END");

        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Phone phone = tv.new Phone(server.accept());
                    tv.phones.add(phone);
                    new Thread(phone).start();
                } catch (Exception e) {
                    System.out.println("accept failed: " + e);
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Console lines go to every connected phone as typed, only trimmed and never parsed, so a
        // malformed line reaches the phones unchanged.
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (!line.trim().isEmpty()) {
                for (Phone phone : tv.phones) {
                    phone.send(line.trim());
                }
                System.out.println("sent to " + tv.phones.size() + " phone(s)");
            }
        }
        jmdns.close();
        server.close();
    }

    /** Its own self-signed certificate: a keystore made by keytool on the first start. */
    static SSLContext tlsContext() throws Exception {
        File store = new File(System.getProperty("tv.keystore", "target/tvstandin.p12"));
        if (!store.exists()) {
            store.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=TV Stand-In", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    synchronized String showNewCode() {
        // A new four-digit code replaces any earlier one, so only the latest printed code is
        // accepted; for example, nextInt giving 42 prints 0042.
        pairingCode = String.format("%04d", random.nextInt(10000));
        System.out.println("*** PAIRING CODE ON SCREEN: " + pairingCode + " ***");
        return pairingCode;
    }

    /** Answers a session request: granted ids at once, otherwise only with the code on screen. */
    synchronized AbstractCommand answer(RequestSessionCommand request) {
        String id = request.getInstanceId();
        if (request.getCode() == null) {
            if (granted.contains(id)) {
                return new GrantedSessionCommand(id);
            }
            showNewCode();
            return new ErrorCommand(401, "Not paired: enter the code shown on the TV");
        }
        if (request.getCode().equals(pairingCode)) {
            // Clearing the code makes it single-use: a second phone that sends the same code gets
            // 403 and a fresh code.
            pairingCode = null;
            // A phone that sends no instance id, as an empty string or the text null, is granted a
            // random UUID instead.
            if (id.isEmpty() || id.equals("null")) {
                id = UUID.randomUUID().toString();
            }
            granted.add(id);
            System.out.println("session granted to " + id);
            return new GrantedSessionCommand(id);
        }
        showNewCode();
        return new ErrorCommand(403, "Wrong code: enter the new code shown on the TV");
    }

    /** The answer to a method call, or null when there is none. */
    String answer(WidgetMethodCommand call) {
        String method = call.getSubject();
        Object result = null;
        if (method.equals("fetchUsername")) {
            result = data.optJSONObject("user");
        } else if (method.equals("fetchCategories")) {
            result = data.optJSONArray("categories");
        } else if (method.equals("fetchSpotlight")) {
            result = data.optJSONArray("spotlight");
        } else if (method.equals("fetchVideos")) {
            result = data.optJSONObject("videos").optJSONArray(call.getPayload());
        }
        // Only these four methods get a reply, taken from the data file as it stands; any other
        // method, or a fetchVideos payload that names no list under videos, sends nothing back.
        return result == null ? null : new WidgetMethodCommand("RETURN", method, call.getCallId(), call.getWidgetID(),
                result.toString()).toCommandString();
    }

    /** One connected phone. */
    final class Phone implements Runnable {
        final Socket socket;
        final Writer out;

        Phone(Socket socket) throws Exception {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
                System.out.println("-> " + line);
            } catch (Exception e) {
                System.out.println("send failed: " + e);
            }
        }

        public void run() {
            System.out.println("phone connected from " + socket.getRemoteSocketAddress());
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    handle(line.trim());
                }
            } catch (Exception e) {
                System.out.println("phone line ended: " + e);
            }
            phones.remove(this);
            System.out.println("phone disconnected");
        }

        void handle(String line) {
            System.out.println("<- " + line);
            heard.add(line);
            // Subscriptions are only logged; the widget list is the only one answered, once and at
            // subscribe time, and any later publish comes only from lines typed on the console.
            if (line.startsWith("SUBSCRIBE|") || line.startsWith("UNSUBSCRIBE|")) {
                System.out.println("   " + line.split("\\|")[0].toLowerCase() + " " + line.substring(line.indexOf('|') + 1));
                if (line.equals("SUBSCRIBE|SERVICE|WIDGETLIST|END")) {
                    send("PUBLISH|SERVICE|WIDGETLIST|" + data.optJSONArray("widgets") + "|END");
                }
                return;
            }
            AbstractCommand command;
            try {
                command = CommandParser.parse(line);
            } catch (CommandParseException e) {
                System.out.println("   not understood: " + e.reason);
                return;
            }
            if (command instanceof StatusSessionCommand) {
                String id = ((StatusSessionCommand) command).getInstanceId();
                send(new StatusSessionCommand(id, granted.contains(id)).toCommandString());
            } else if (command instanceof RequestSessionCommand) {
                send(answer((RequestSessionCommand) command).toCommandString());
            } else if (command instanceof NavigationInputCommand) {
                System.out.println("   KEY " + ((NavigationInputCommand) command).getKey());
            } else if (command instanceof MediaControlInputCommand) {
                System.out.println("   SEEK to " + ((MediaControlInputCommand) command).getSeek() + " s");
            } else if (command instanceof KeyboardInputCommand) {
                KeyboardInputCommand text = (KeyboardInputCommand) command;
                System.out.println("   TEXT \"" + text.getTotalValue() + "\" cursor " + text.getCursorPosition());
            } else if (command instanceof WidgetLaunchMethodCommand) {
                WidgetLaunchMethodCommand launch = (WidgetLaunchMethodCommand) command;
                System.out.println("   LAUNCH " + launch.getWidgetID() + " " + launch.getPayload());
            } else if (command instanceof WidgetMethodCommand) {
                String reply = answer((WidgetMethodCommand) command);
                if (reply != null) {
                    send(reply);
                } else {
                    System.out.println("   no answer for " + ((WidgetMethodCommand) command).getSubject());
                }
            }
        }
    }
}
