// Stand-in for the Android host (the system that starts activities and binds services), built on
// Robolectric: it opens the screens the app starts and binds the app's two services when the app
// binds them, and no more. Used by the launcher (AppLauncher) and by the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.activities.CommunicationBaseActivity;
import com.yahoo.connectedtv.yremote.activities.MainActivity;
import com.yahoo.connectedtv.yremote.services.CommandHandlingService;
import com.yahoo.connectedtv.yremote.services.SystemCommandResponseService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AndroidHost {
  public final Application app = RuntimeEnvironment.getApplication();
  public CommandHandlingService commandService;
  public SystemCommandResponseService systemService;

  /** Starts the launcher activity from the launcher intent, as the home screen does. */
  public ActivityController<MainActivity> launch() {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, MainActivity.class);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent);
    main.setup();
    idle();
    return main;
  }

  /** Opens the next screen the app started, or returns null when it started none. */
  public Activity openNext() {
    idle();
    Intent intent = shadowOf(app).getNextStartedActivity();
    if (intent == null) {
      return null;
    }
    return open(intent);
  }

  /** Opens a screen from an intent, binding the services first for a screen that binds them. */
  public Activity open(Intent intent) {
    try {
      Class cls = Class.forName(intent.getComponent().getClassName());
      if (CommunicationBaseActivity.class.isAssignableFrom(cls)) {
        bindServices(intent);
      }
      // Unlike Android, which starts the screen an app asks for, this host only records a started
      // activity. It becomes a screen only when a test passes the intent to open or calls
      // openNext.
      Activity activity = (Activity) Robolectric.buildActivity(cls, intent).setup().get();
      idle();
      return activity;
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Makes the services bindable, created with the profile of the intent that opens a screen, as
   * the system creates a service on its first bind. Once running, a service is kept.
   */
  public void bindServices(Intent screenIntent) {
    if (commandService != null) {
      return;
    }
    Intent systemIntent = new Intent(app, SystemCommandResponseService.class);
    Intent commandIntent = new Intent(app, CommandHandlingService.class);
    if (screenIntent.hasExtra("deviceprofile")) {
      systemIntent.putExtra("deviceprofile", screenIntent.getSerializableExtra("deviceprofile"));
      commandIntent.putExtra("deviceprofile", screenIntent.getSerializableExtra("deviceprofile"));
    }
    systemService = Robolectric.buildService(SystemCommandResponseService.class, systemIntent)
        .create().get();
    register(systemIntent, systemService.onBind(systemIntent));
    commandService = Robolectric.buildService(CommandHandlingService.class, commandIntent)
        .create().get();
    register(commandIntent, commandService.onBind(commandIntent));
  }

  private void register(Intent intent, IBinder binder) {
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
        binder);
  }

  /** Runs what is posted to the main thread. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main thread until the condition holds, 10 s at most; whether it held. */
  public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  /** The texts a screen shows, in layout order, list rows included. */
  public static List<String> texts(Activity activity) {
    List<String> out = new ArrayList<String>();
    collect(activity.getWindow().getDecorView(), out);
    return out;
  }

  private static void collect(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
      AdapterView list = (AdapterView) view;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        collect(list.getAdapter().getView(i, null, list), out);
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }
}
