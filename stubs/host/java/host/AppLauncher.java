// Stand-in for the phone's home screen: starts the app's launcher activity on the Robolectric
// host and prints what the first screen shows. Run: see README.md (Start).
package host;

import android.app.Activity;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  @Test
  public void start() {
    AndroidHost host = new AndroidHost();
    ActivityController<MainActivity> main = host.launch();
    Activity welcome = host.openNext();
    if (welcome != null) {
      // On the first start the app opens its welcome screen; the new user closes it with its
      // button and the launcher screen comes back.
      print(welcome);
      welcome.findViewById(R.id.connect_button).performClick();
      // Nothing brings the launcher screen back when the welcome screen closes on this host,
      // unlike Android, so the test does it here.
      main.pause().resume();
      AndroidHost.idle();
    }
    print(main.get());
  }

  private static void print(Activity screen) {
    System.out.println("== " + screen.getClass().getSimpleName());
    for (String text : AndroidHost.texts(screen)) {
      System.out.println("  " + text);
    }
  }
}
