/*
 * Runs as an Android service that sits between client Messengers and one TV connection driven by a
 * CommandRouter. Clients register by message, and onRegisterClient starts ConnectThread, which
 * fills in connection and connected. Clients then subscribe either by command class
 * (classSubscribers) or by widget ID, subject and call ID (rmcSubscribers). The router calls
 * onCommandReceived, which sends each command as code 11 to the matching list. onCreate binds
 * SystemCommandResponseService and fills the shared CommandSchema. A lost connection, or the last
 * client leaving, stops the service.
 */
package com.yahoo.connectedtv.yremote.services;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.AbstractMethodCommand;
import com.yahoo.connectedtv.ycommand.CommandRouter;
import com.yahoo.connectedtv.ycommand.CommandSchema;
import com.yahoo.connectedtv.ycommand.Connection;
import com.yahoo.connectedtv.ycommand.ICommandSubscriber;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.analytics.AnalyticsSetup;
import com.yahoo.connectedtv.yremote.analytics.CommandParams;
import com.yahoo.connectedtv.yremote.util.TVProfile;
import com.yahoo.connectedtv.yremote.commands.FetchUsernameMethodCommand;
import com.yahoo.connectedtv.yremote.commands.ProfileWidgetCommand;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class CommandHandlingService extends Service implements ICommandSubscriber {

  /**
   * Set by ConnectThread once the connection is established and cleared in onConnectionLost;
   * onRegisterClient starts a new connect attempt only while it is false and no active connection
   * exists.
   */
  boolean connected = false;
  /**
   * Replaced by a new instance in onRegisterClient before each connect attempt; ConnectThread
   * attaches the new connection to it.
   */
  CommandRouter router;
  /**
   * Created by ConnectThread on its own thread; closeConnection closes it off the calling thread
   * through CloseConnectionTask.
   */
  Connection connection;
  /**
   * Read from the 'deviceprofile' extra of the bind or start intent, so it is null until then and
   * again after onConnectionLost; demo profiles skip all router work.
   */
  TVProfile deviceProfile;
  /**
   * True from the bindService call in onCreate until unbindSystemService or
   * CommandServiceConnection.onServiceDisconnected clears it.
   */
  boolean bound;
  /**
   * Set by CommandServiceConnection once SystemCommandResponseService is connected, which also
   * adds it to clients so it receives broadcasts.
   */
  protected Messenger systemMessenger;
  private ServiceConnection systemConnection;
  // Command Handling Service Messenger, receives incoming commands.
  final Messenger incomingMessenger = new Messenger(new CommandMessageHandler(this));

  // List of all the class and rmc subscribers, so when a subscription change occurs
  // we can go through and unsubscribe them cleanly
  List clients = Collections.synchronizedList(new ArrayList());
  /**
   * Maps a command Class to a synchronized list of client Messengers; a key exists only while its
   * list is non-empty, the router subscription is made when the key is first added and dropped
   * when the key is removed.
   */
  Map classSubscribers = new HashMap();
  /**
   * Maps the router-generated key of widget ID, subject and call ID to a synchronized list of
   * client Messengers; emptied entries are removed just as in classSubscribers.
   */
  Map rmcSubscribers = new HashMap();

  /**
   * Sends code 101 with no data to every registered client.
   */
  private void broadcastCode(int i) {
    broadcastToClients(101, null);
  }

  // Broad cast message to all the clients
  final void broadcastToClients(int id, Bundle data) {
    // A synchronized list is iterated under its own lock, as clients register on another thread.
    synchronized (clients) {
      for (Iterator itr = clients.iterator(); itr.hasNext();) {
        // A RemoteException from one client is caught and printed inside sendToClient, so the loop
        // still reaches the remaining clients.
        sendToClient((Messenger) itr.next(), id, data);
      }
    }
  }

  // Read the device profile and store it for use
  private void readDeviceProfile(Intent intent) {
    // Without an intent or extras the previous profile is kept; extras without a 'deviceprofile'
    // key set it to null.
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null)
        deviceProfile = (TVProfile) bundle.getSerializable("deviceprofile");
    }
  }

  // Send Message to client
  final void sendToClient(Messenger m, int id, Bundle bundle) {

    Message message = Message.obtain(null, id);
    // Every outgoing message carries incomingMessenger as replyTo, so the receiver can answer this
    // service.
    message.replyTo = incomingMessenger;

    if (bundle != null) {
      message.setData(bundle);
    }

    try {
      // A RemoteException, for example when the client's process is gone, is only printed; the
      // client stays in every list it was in.
      m.send(message);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  // Register a client, connecting to the device first if there is no active connection
  void onRegisterClient(Message message) {
    // The client is listed before the connection check, so it also gets the 100 or 101 broadcast
    // ConnectThread sends when the attempt ends; a client that registers twice is listed twice.
    clients.add(message.replyTo);
    if (connection != null && connection.isActive()) {
      // Already connected: only this client is told, with code 100, the same code ConnectThread
      // broadcasts on success.
      sendToClient(message.replyTo, 100, null);
    } else if (!connected && deviceProfile != null && !deviceProfile.isDemo()) {
      // A fresh router for each attempt; ConnectThread hands the new connection to it.
      router = new CommandRouter();
      try {
        // Connect errors are broadcast from ConnectThread itself, so only a failure to start the
        // thread reaches the catch below.
        new ConnectThread(this).start();
      } catch (Exception e) {
        Utilities.log(Level.INFO, "ERROR RESOLVING " + deviceProfile.getName() + " ------------");
        broadcastCode(101);
      }
    }
  }

  // Unregister this service from listening for a class
  private void unregisterClassSubscription(Class cls) {
    // Demo or missing profiles never registered with the router, so there is nothing to undo.
    if ((deviceProfile != null) && !deviceProfile.isDemo()) {
      try {
        router.unregisterCommandSubscriber(this, cls);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  // Unregister this service from listening for an RMC Call
  private void unregisterRmcSubscription(String key) {
    if ((deviceProfile != null) && !deviceProfile.isDemo()) {
      router.unregisterRMCCommandSubscriber(key, this);
    }
  }

  // Reconnect to the service
  final boolean reconnect() {
    // With a demo or missing profile there is nothing to reestablish, and the method reports
    // success.
    if (deviceProfile != null && !deviceProfile.isDemo()) {
      try {
        router.reestablishConnection();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      } catch (InterruptedException e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Sends code 1 with this service's messenger as replyTo, then unbinds; the bound flag makes a
   * second call do nothing.
   */
  private void unbindSystemService()
  {
    if (bound)
    {
      if (systemMessenger != null)
      {
        Message message = Message.obtain(null, 1);
        message.replyTo = incomingMessenger;

        try
        {
          systemMessenger.send(message);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
      unbindService(systemConnection);
      bound = false;
    }
  }

  // Close the connection on a separate thread
  void closeConnection() {
    // close() runs on a new thread through CloseConnectionTask, so the caller does not wait for
    // the connection to shut down.
    if (connection != null && connection.isActive()) {
      CloseConnectionTask task = new CloseConnectionTask(this);
      new Thread(task).start();
    } else {
      Utilities.log("There is no connection to close!");
    }
  }

  // Remove a client and every subscription it held, stopping the service when no clients are left
  void onUnregisterClient(Message message) {
    Utilities.log("Unregistering view: " + message.replyTo);
    clients.remove(message.replyTo);

    // Emptied classes are collected first and removed after the loop, because removing keys from
    // the map while iterating its key set would throw ConcurrentModificationException.
    List emptyClasses = new LinkedList();
    for (Iterator itr = classSubscribers.keySet().iterator(); itr.hasNext();) {
      Class cls = (Class) itr.next();
      List subscribers = (List) classSubscribers.get(cls);
      if (subscribers != null) {
        // List.remove takes out one occurrence, so a client that subscribed twice to a class stays
        // in that list once.
        subscribers.remove(message.replyTo);
        if (subscribers.isEmpty()) {
          emptyClasses.add(cls);
        }
      }
    }
    for (Iterator itr = emptyClasses.iterator(); itr.hasNext();) {
      Class cls = (Class) itr.next();
      classSubscribers.remove(cls);
      // The router subscription is ended only once no client is left for the class.
      unregisterClassSubscription(cls);
    }

    // Same two-pass clean-up for RMC keys.
    List emptyKeys = new LinkedList();
    for (Iterator itr = rmcSubscribers.keySet().iterator(); itr.hasNext();) {
      String key = (String) itr.next();
      List subscribers = (List) rmcSubscribers.get(key);
      if (subscribers != null) {
        subscribers.remove(message.replyTo);
        if (subscribers.isEmpty()) {
          emptyKeys.add(key);
        }
      }
    }
    for (Iterator itr = emptyKeys.iterator(); itr.hasNext();) {
      String key = (String) itr.next();
      rmcSubscribers.remove(key);
      unregisterRmcSubscription(key);
    }

    Utilities.log("CHS: Clients left: " + clients.size());
    // clients also holds the systemMessenger added by CommandServiceConnection, so the list is
    // empty only after that one has been removed as well.
    if (clients.size() == 0) {
      Utilities.log("Stopping service as there are no more clients!");
      stopSelf();
    }
  }

  void notifyClientsOfCode8() {
    // Sends code 8 with no data to every client.
    broadcastToClients(8, null);
  }

  // Send the peer certificate of the connection to the requesting client
  void onCertificateRequest(Message message) {
    // Demo profiles have no connection, so they get the fixed text "fakecert" instead; without a
    // connection yet, null, as a line that is not up gives.
    String certificate = !deviceProfile.isDemo() ? (connection != null ? connection.getPeerCertificate() : null) : "fakecert";
    // The result goes back only to the asking client, as code 6, under 'certificus'.
    Bundle bundle = new Bundle();
    bundle.putString("certificus", certificate);
    sendToClient(message.replyTo, 6, bundle);
  }

  /**
   * Adds the sending client to the list for the class under 'daclass'; requests from clients not
   * in clients, and all requests under a demo or missing profile, are ignored, and 'paramitus' is
   * only logged.
   */
  void onRegisterForClass(Message message) {
    if (deviceProfile != null && !deviceProfile.isDemo() && clients.contains(message.replyTo)) {
      Bundle data = message.getData();
      if (data != null) {
        Class cls = (Class) data.getSerializable("daclass");
        String param = data.getString("paramitus");
        try {
          if (cls != null) {
            Utilities.log(Level.INFO,
                "Subscribing to " + cls.getCanonicalName() + " with param " + param);
            List subscribers = (List) classSubscribers.get(cls);
            // first is true only when no list existed yet, so the router is asked once per class:
            // two views subscribing to one class give one registerCommandSubscriber call and a
            // list of two Messengers.
            boolean first = subscribers == null;
            if (first) {
              // Synchronized because onCommandReceived iterates it while holding its lock.
              subscribers = Collections.synchronizedList(new LinkedList());
              classSubscribers.put(cls, subscribers);
            }
            synchronized (subscribers) {
              subscribers.add(message.replyTo);
            }
            // Listed before the TV is asked, so that a reply the TV sends at once (the widget list)
            // finds its subscriber.
            if (first && !deviceProfile.isDemo()) {
              router.registerCommandSubscriber(this, cls);
            }
          } else {
            Utilities.log(Level.SEVERE,
                "View (" + message.replyTo
                + ") tried to register a command subscription, but is not in registered views.");
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Removes the client from one class list; when the list empties, the key is dropped and the
   * router subscription ended, with the demo check made inside unregisterClassSubscription.
   */
  void onUnregisterForClass(Message message) {
    Utilities.log(Level.INFO, "Service unregister " + message.toString() + " ------------");
    if (clients.contains(message.replyTo)) {
      Bundle data = message.getData();
      if (data != null) {
        Class cls = (Class) data.getSerializable("daclass");
        if (cls != null) {
          List subscribers = (List) classSubscribers.get(cls);
          if (subscribers != null) {
            subscribers.remove(message.replyTo);
            if (subscribers.isEmpty()) {
              classSubscribers.remove(cls);
              unregisterClassSubscription(cls);
            }
          } else {
            Utilities.log(Level.WARNING,
                "View tried to unregister a command subscription, but is not registered.");
          }
        }
      }
    } else {
      Utilities.log(Level.SEVERE,
          "View tried to unregister a command subscription, but is not in registered views.");
    }
  }

  /**
   * 'widgetID', 'subject' and 'callId' must all be present; 'daclass' must be non-null but is only
   * used in the log.
   */
  void onRegisterForRmc(Message message) {
    if (deviceProfile != null && !deviceProfile.isDemo() && clients.contains(message.replyTo)) {
      Bundle data = message.getData();
      if (data != null) {
        Class cls = (Class) data.getSerializable("daclass");
        if (cls != null) {
          String widgetId = data.getString("widgetID");
          String subject = data.getString("subject");
          String callId = data.getString("callId");
          if (widgetId != null && subject != null && callId != null) {
            Utilities.log(Level.INFO,
                "Subscribing to " + cls.getCanonicalName() + " with subject: " + subject
                + ", widgetID:" + widgetId + ", callId:" + callId);
            // The key comes from the router, so onCommandReceived finds this list by computing the
            // same key from an incoming command's widget ID, subject and call ID.
            String key = router.generateRmcSubscriberKey(widgetId, subject, callId);
            List subscribers = (List) rmcSubscribers.get(key);
            if (subscribers == null) {
              subscribers = Collections.synchronizedList(new LinkedList());
              rmcSubscribers.put(key, subscribers);
            }
            // Unlike class subscriptions, the router is asked on every RMC subscription, also for
            // a key that already has subscribers.
            if (!deviceProfile.isDemo()) {
              router.registerRMCCommandSubscriber(widgetId, subject, callId, this);
            }
            synchronized (subscribers) {
              subscribers.add(message.replyTo);
            }
          }
        }
      }
    }
  }

  /**
   * Mirrors onRegisterForRmc with the same key; the router subscription ends only when the last
   * client for that key leaves.
   */
  void onUnregisterForRmc(Message message) {
    Utilities.log(Level.INFO, "Service unregister " + message.toString() + " ------------");
    if (clients.contains(message.replyTo)) {
      Bundle data = message.getData();
      if (data != null) {
        Class cls = (Class) data.getSerializable("daclass");
        if (cls != null) {
          String widgetId = data.getString("widgetID");
          String subject = data.getString("subject");
          String callId = data.getString("callId");
          if (widgetId != null && subject != null && callId != null) {
            String key = router.generateRmcSubscriberKey(widgetId, subject, callId);
            List subscribers = (List) rmcSubscribers.get(key);
            if (subscribers != null) {
              subscribers.remove(message.replyTo);
              if (subscribers.isEmpty()) {
                rmcSubscribers.remove(key);
                unregisterRmcSubscription(key);
              }
            } else {
              Utilities.log(Level.WARNING,
                  "View tried to unregister a command subscription, but is not registered.");
            }
          }
        }
      }
    } else {
      Utilities.log(Level.SEVERE,
          "View tried to unregister a command subscription, but is not in registered views.");
    }
  }

  void onPublishCommand(Message message) {
    Bundle data = message.getData();
    // The 'command' string goes to the TV through the router; under a demo or missing profile the
    // message is dropped.
    if (deviceProfile != null && !deviceProfile.isDemo()) {
      try {
        router.publishCommand(data.getString("command"));
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each bind can replace the device profile from its intent; the returned binder is the one all
   * clients send their messages to.
   */
  @Override
  public IBinder onBind(Intent intent) {
    Utilities.log("CHS: onBind");
    readDeviceProfile(intent);
    return incomingMessenger.getBinder();
  }

  /**
   * Called by the router for each incoming command; method commands are matched by RMC key, all
   * others by their exact runtime class, so a subclass does not reach subscribers of its parent
   * class.
   */
  @Override
  public void onCommandReceived(AbstractCommand command) {
    Utilities.log("onCommandReceived (CommandHandlingService)");

    List list;
    if (command instanceof AbstractMethodCommand) {
      // Use an RMC call
      String key = router.generateRmcSubscriberKey(((AbstractMethodCommand) command).getWidgetID(),
          ((AbstractMethodCommand) command).getSubject(),
          ((AbstractMethodCommand) command).getCallId());

      list = (List) rmcSubscribers.get(key);
    } else {
      // If no RMC Commands use the class command registration
      list = (List) classSubscribers.get(command.getClass());
    }

    // If no one has registered for either one, then we will do nothing
    if (list != null) {
      // One Bundle, with the command under 'daclass', is shared by every code 11 send below.
      Bundle bundle = new Bundle();
      bundle.putSerializable("daclass", command);

      // Synchronized to avoid list mutation errors
      synchronized (list) {
        Utilities.log("Notifying clients:" + list.size());
        for (Iterator itr = list.iterator(); itr.hasNext();) {
          sendToClient((Messenger) itr.next(), 11, bundle);
        }
      }
    }
  }

  /**
   * Tears down in order: profile and flag cleared, system service unbound, clients told with code
   * 102, list cleared so no later broadcast reaches them, service stopped; the subscriber maps are
   * left as they are.
   */
  @Override
  public void onConnectionLost(Connection connection) {
    Utilities.log("CHS: onConnectionLost");
    deviceProfile = null;
    connected = false;
    unbindSystemService();
    broadcastToClients(102, null);
    clients.clear();
    Utilities.log("connection lost, stopping service");
    stopSelf();
  }

  @Override
  public void onCreate() {
    AnalyticsSetup.initializeIfNeeded();
    // Bind the SystemCommandResponseService so we get server responses
    if (!bound) {
      // bound is set right after bindService, before the connection callback arrives;
      // systemMessenger stays null until CommandServiceConnection.onServiceConnected runs.
      systemConnection = new CommandServiceConnection(this);

      Intent intent = new Intent(this, SystemCommandResponseService.class);
      intent.putExtra("deviceprofile", deviceProfile);
      bindService(intent, systemConnection, BIND_AUTO_CREATE);
      bound = true;
    }
    // Tells the shared CommandSchema which command strings map to FetchUsernameMethodCommand and
    // VideoListMethodCommand, and which subscribe and unsubscribe strings belong to
    // ProfileWidgetCommand, once per settings package.
    CommandSchema schema = CommandSchema.getInstance();

    for (int i = 0; i < CommandParams.settingsPackages.length; i++) {
      schema.addSchema(new CommandSchema.SchemaItem(new String[] {
          "RETURN", "fetchUsername", CommandParams.settingsPackages[i] }, FetchUsernameMethodCommand.class));

      // The %s takes the package name, giving SUBSCRIBE|WIDGET|<package>|END.
      schema.addSubscribeString(ProfileWidgetCommand.class,
          String.format("SUBSCRIBE|WIDGET|%s|END", CommandParams.settingsPackages[i]));
      schema.addUnsubscribeString(ProfileWidgetCommand.class,
          String.format("UNSUBSCRIBE|WIDGET|%s|END", CommandParams.settingsPackages[i]));
    }

    // add videos commands scheme
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "CALL", "fetchCategories", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
    // Each of the three video method names is registered for both CALL and RETURN, all mapping to
    // VideoListMethodCommand.
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "CALL", "fetchSpotlight", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "CALL", "fetchVideos", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "RETURN", "fetchCategories", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "RETURN", "fetchSpotlight", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
    schema.addSchema(new CommandSchema.SchemaItem(new String[] {
        "RETURN", "fetchVideos", "com.yahoo.widgets.tv.yahoovideo" }, VideoListMethodCommand.class));
  }

  /**
   * Unbinds from the system service first, then hands the rest of the shutdown to
   * ServiceShutdownTask on a new thread, so onDestroy returns without waiting for it.
   */
  @Override
  public void onDestroy() {
    Utilities.log("CHS: onDestroy");
    super.onDestroy();
    unbindSystemService();
    Thread shutdownThread = new Thread(new ServiceShutdownTask(this));
    shutdownThread.start();

  }

  @Override
  public void onStart(Intent intent, int startId) {
    Utilities.log("CHS: onStart");
    readDeviceProfile(intent);
    Utilities.log("Starting Command Handling Service with profile: " + deviceProfile);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Utilities.log("CHS: onStartCommand");
    readDeviceProfile(intent);
    Utilities.log("Starting Command Handling Service with profile: " + deviceProfile);
    // START_STICKY asks the system to recreate the service after it is killed; the restart can
    // come with a null intent, which readDeviceProfile then ignores.
    return START_STICKY;
  }

}
