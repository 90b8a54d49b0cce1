/*
 * Acts on commands forwarded from CommandHandlingService. Media-launch commands become a
 * notification that opens their URL, keyboard commands open TextEntryActivity and are relayed to
 * it, and other commands are only logged. When started, it binds CommandHandlingService, and
 * sendSubscriptions subscribes it to each class in its class list. Keyboard commands that arrive
 * while the activity is loading wait in pendingCommands until registerActivity flushes them. The
 * keyboard methods synchronize on the instance because they share keyboardOnScreen,
 * activityMessenger and the queue.
 */
package com.yahoo.connectedtv.yremote.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.ycommand.MediaLaunchServiceCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.activities.TextEntryActivity;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class SystemCommandResponseService extends Service {
  /**
   * Shared by all instances; each entry is a Class that sendSubscriptions subscribes to.
   */
  private static final ArrayList subscribedClasses = new CommandClassList();

  ServiceConnection commandServiceConnection;
  /**
   * True from bindService in bindCommandService until shutdown or unbindCommandService, so
   * repeated start calls bind only once.
   */
  boolean commandServiceBound;
  private TVProfile deviceProfile;

  /**
   * True from the moment TextEntryActivity is started or registers until unregisterActivity; while
   * true and activityMessenger is null, keyboard commands are queued.
   */
  private boolean keyboardOnScreen = false;

  private static SystemCommandResponseService instance = null;

  /**
   * The keyboard activity's replyTo, set by registerActivity; null means the activity is not
   * reachable yet.
   */
  Messenger activityMessenger = null;
  /**
   * KeyboardInputCommands waiting for the activity, oldest first; only synchronized methods touch
   * it.
   */
  List pendingCommands = new LinkedList();

  Messenger commandServiceMessenger = null;
  final Messenger incomingMessenger = new Messenger(new ResponseMessageHandler(this));

  /**
   * Called when the keyboard activity hands over its messenger; from here on commands go straight
   * to it.
   */
  synchronized void registerActivity(Message message)
  {
    Utilities.log("System Command Response Service: Registering Activity");
    keyboardOnScreen = true;
    activityMessenger = message.replyTo;

    Utilities.log("Flushing Queue");

    // Go through and flush any pending commands we have
    while (pendingCommands.size() > 0)
    {
      Utilities.log("Flushing queue, size: " + pendingCommands.size());
      // Commands go out in arrival order. A command that closes the keyboard is still sent but
      // ends the flush, and the rest stays queued for unregisterActivity. For example, [type,
      // close, open] sends type and close and keeps open.
      KeyboardInputCommand kic = (KeyboardInputCommand) pendingCommands.remove(0);
      sendKeyboardCommand(kic);

      if (!kic.isKeyboardOnScreen())
      {
        Utilities.log("discovered a close keyboard command, leaving the rest of the queue after we cleaned up");

        return;
      }
    }
    Utilities.log("Done Flushing Queue");
    pendingCommands.clear();
  }

  private void sendKeyboardCommand(KeyboardInputCommand kic)
  {
    // Code 11 with the command under 'daclass', the same shape CommandHandlingService uses when
    // forwarding commands.
    Message msg = Message.obtain(null, 11);

    Bundle bundle = new Bundle();
    bundle.putSerializable("daclass", kic);
    msg.setData(bundle);

    try
    {
      activityMessenger.send(msg);
    } catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Three outcomes: keyboard closed and the command opens it, so the activity starts and the
   * command is queued until it registers; activity registered, so the command is sent at once;
   * keyboard closed and the command does not open it, so it is dropped.
   */
  final synchronized void handleKeyboardCommand(KeyboardInputCommand kic)
  {
    Utilities.log("System Command Service Received Keyboard Message: " + kic.toCommandString());
    Utilities.log("keyboardActivityOnScreen: " + keyboardOnScreen);
    Utilities.log("kic.isKeyboardOnScreen(): " + kic.isKeyboardOnScreen());
    Utilities.log("this.textViewMessanger == null: " + (activityMessenger == null));

    // If we receive a keyboard command and the keyboard is not currently on screen we start the activity
    if (!keyboardOnScreen && kic.isKeyboardOnScreen())
    {
      Utilities.log("Keyboard is not on screen, we are opening it");
      /* opens the TextEntry (keyboard) activity */
      Intent intent = new Intent(this, TextEntryActivity.class);
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


      // Goes through the startActivity override below, which adds the device profile extra.
      startActivity(intent);
      // Set before the activity has registered, so this command and any that follow go to the
      // queue until registerActivity.
      keyboardOnScreen = true;
    }

    // If the keyboard is on screen, then we check to see if the activity messenger is available.
    // If not, we queue up the message so we can process the command later when it is available.
    if (keyboardOnScreen && (activityMessenger != null))
    {
      Utilities.log("Keyboard is on screen and is loaded, send message");

      sendKeyboardCommand(kic);
    }
    else if (keyboardOnScreen && (activityMessenger == null))
    {
      Utilities.log("Keyboard is currently loading, push to the queue");
      pendingCommands.add(kic);
    }
    // A command that neither opens the keyboard nor arrives while it is open falls through both
    // branches and is dropped.
    Utilities.log("Done handling Keyboard Message");
  }

  // Handle a command forwarded by the command handling service
  void handleCommandMessage(Message message)
  {
    Bundle data = message.getData();
    if (data != null)
    {
      // The command comes under 'daclass', the key CommandHandlingService.onCommandReceived uses.
      AbstractCommand command = (AbstractCommand) data.getSerializable("daclass");
      if (command != null)
      {
        Utilities.log(Level.INFO, "service has message: " + command.getClass().getCanonicalName());
        if (command != null)
        {
          if (command instanceof MediaLaunchServiceCommand)
          {
            String title = ((MediaLaunchServiceCommand) command).getTitle();
            String url = ((MediaLaunchServiceCommand) command).getUrl();
            // "notification" is the NOTIFICATION_SERVICE name.
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            // Show the url when there is no title
            if (title.trim().equals(""))
            {
              // For example, a title of three spaces is replaced by the URL.
              title = url;
            }
            Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // What setLatestEventInfo set, which the platform no longer has.
            notification.extras.putCharSequence(Notification.EXTRA_TITLE,
                getString(R.string.notification_url_title));
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, title);
            // Tapping opens the URL through an ACTION_VIEW intent.
            notification.contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent("android.intent.action.VIEW", Uri.parse(url)), 0);
            // Every launch uses id 0, so a new notification replaces the one before it.
            notificationManager.notify(0, notification);
          }
          else if (command instanceof KeyboardInputCommand)
          {
            handleKeyboardCommand((KeyboardInputCommand) command);
          }
          else
          {
            Utilities.log("Received: " + command.toCommandString());
          }
        }
      }
    }
  }

  /**
   * Called when the keyboard activity goes away; queued commands are not delivered to it.
   */
  final synchronized void unregisterActivity()
  {
    Utilities.log("System Command Response Service: Unregistering Activity");
    keyboardOnScreen = false;
    activityMessenger = null;

    // Once we close the activity, we drop queued commands until one asks for the keyboard again,
    // and handle that one.
    while (pendingCommands.size() > 0)
    {
      Utilities.log("Flushing queue, size: " + pendingCommands.size());
      // For example, [typeA, open, typeB] drops typeA, then open restarts the activity and is
      // queued again behind typeB, leaving [typeB, open]; handleKeyboardCommand re-enters the same
      // lock, which Java allows.
      KeyboardInputCommand kic = (KeyboardInputCommand) pendingCommands.remove(0);

      // Found a new keyboard command, so we tell the keyboard to show.
      if (kic.isKeyboardOnScreen())
      {
        handleKeyboardCommand(kic);
        break;
      }
    }
  }


  /**
   * Called from onStart and onStartCommand; the flag keeps a second start from binding again.
   */
  private void bindCommandService()
  {
    // Bind the CommandService service so we can receive subscription information
    if (!commandServiceBound)
    {
      commandServiceConnection = new ResponseServiceConnection(this);
      Intent intent = new Intent(this, CommandHandlingService.class);
      bindService(intent, commandServiceConnection, BIND_AUTO_CREATE);
      commandServiceBound = true;
    }
  }

  /**
   * Sends one code 2 message per class in subscribedClasses, with the class under 'daclass' and a
   * null 'paramitus', the keys CommandHandlingService.onRegisterForClass reads;
   * commandServiceMessenger must already be set.
   */
  protected final void sendSubscriptions() {

    for(Iterator itr = subscribedClasses.iterator(); itr.hasNext();)
    {
      Message message = Message.obtain(null, 2);
      message.replyTo = incomingMessenger;

      Bundle bundle = new Bundle();
      bundle.putSerializable("daclass", (Class)itr.next());
      bundle.putString("paramitus", null);
      message.setData(bundle);

      try
      {
        commandServiceMessenger.send(message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike unbindCommandService, it unbinds without sending code 1 first, then stops the service.
   */
  protected final void shutdown()
  {
    if (commandServiceBound)
    {
      unbindService(commandServiceConnection);
      commandServiceBound = false;
    }
    stopSelf();
  }

  /**
   * Sends code 1 with this service's messenger as replyTo before unbinding; without a messenger
   * the message is skipped but the unbind still happens.
   */
  protected final void unbindCommandService()
  {
    if (commandServiceBound)
    {
      if (commandServiceMessenger != null)
      {
        Utilities.log(Level.INFO, "UnBinding Service from " + getClass().getCanonicalName());

        Message message = Message.obtain(null, 1);
        message.replyTo = incomingMessenger;

        try {
          commandServiceMessenger.send(message);
        }
        catch (RemoteException rex) {
          rex.printStackTrace();
        }
      }

      unbindService(commandServiceConnection);
      commandServiceBound = false;
    }
  }

  /**
   * A bind intent with extras sets the profile that startActivity passes on; extras without
   * 'deviceprofile' set it to null.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    Utilities.log(Level.INFO, "BINDING TO SYS COMMAND HANDLER SERVICE ------------");
    if (intent != null)
    {
      Bundle bundle = intent.getExtras();
      if (bundle != null)
      {
        deviceProfile = (TVProfile)bundle.getSerializable("deviceprofile");
      }
    }
    return incomingMessenger.getBinder();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Tells CommandHandlingService and unbinds when this service is destroyed.
    unbindCommandService();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    bindCommandService();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    bindCommandService();
    return START_STICKY;
  }

  /**
   * Every activity started through this service gets its device profile, unless the intent already
   * carries one, which is kept.
   */
  @Override
  public void startActivity(Intent intent)
  {
    if (!intent.hasExtra("deviceprofile")) {
      intent.putExtra("deviceprofile", this.deviceProfile);
    }
    Utilities.log("Starting Activity from SCHS with Profile: " + this.deviceProfile);
    super.startActivity(intent);
  }
}
