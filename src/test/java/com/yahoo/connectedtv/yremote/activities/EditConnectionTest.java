/*
 * Drives the connection editor in two ways and checks the TVProfile it returns: from the main
 * list's context menu, or directly with an intent carrying a "deviceprofile" extra. In the list
 * path the result is carried back by hand. The test reads the request MainActivity started, builds
 * EditConnectionActivity on that intent, and then replays its result code and intent into
 * MainActivity between pause and resume. Setup comes from MainScreenTest, which saves two TVs and
 * turns Wi-Fi off so nothing connects, and from item below, which fakes a context-menu pick on a
 * list row. Deleting is checked in both the adapter and the ConnectionDatabase rows.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Edit a saved TV from the list's menu, delete one; the demo and unsaved TVs are refused. */
@RunWith(RobolectricTestRunner.class)
public class EditConnectionTest {

  @Test
  public void editsASavedTvsNameAndAddress() throws Exception {
    // saveTwoTvs plus no network leaves the list as Kitchen, Bedroom, Demo with nothing started,
    // so row 0 is the Kitchen TV.
    MainScreenTest.saveTwoTvs();
    MainScreenTest.wifi(false);
    ActivityController<MainActivity> controller = new AndroidHost().launch();
    MainActivity main = controller.get();
    // Editing row 0 returns true and records a startActivityForResult whose intent carries that
    // row's profile.
    assertTrue(main.onContextItemSelected(item(R.id.edit_connection, 0)));
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    // Robolectric does not run the started activity, so the editor is built here from the recorded
    // intent.
    EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, request.intent).setup().get();
    // Spinner position 1 is the preset that shows up as "Living Room TV" in the list afterwards.
    edit.nameSpinner.setSelection(1);
    edit.ipField.setText("localhost");
    edit.findViewById(R.id.edit_connection_button).performClick();
    // Finishing means the name and address passed the checks and a result was set.
    assertTrue(edit.isFinishing());

    // The result is delivered while MainActivity is paused, and resume then shows the updated
    // list.
    controller.pause();
    shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    controller.resume();
    // The edited TV keeps its place at the top and the demo entry stays last.
    assertEquals(Arrays.asList("Living Room TV", "Bedroom TV", "Demo TV"), MainScreenTest.names(main.profileAdapter));
    TVProfile edited = main.profileAdapter.getConnection(0);
    // The new host name is resolved asynchronously, so the test waits before reading the address.
    // Port 1 from the saved row survives the edit.
    edited.waitForResolution();
    assertEquals("localhost", edited.getAddress().getHostName());
    assertEquals(1, edited.getAddress().getPort());
  }

  @Test
  public void customNameFromTheDialogAndTheAddressChecked() {
    // The profile's address is already resolved, so the IP field is filled from it.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConnectionActivity.class)
        .putExtra("deviceprofile", new TVProfile(new InetSocketAddress("127.0.0.1", 1), "Den TV"));
    EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
    assertEquals("127.0.0.1", edit.ipField.getText().toString());
    // The last spinner entry asks for a custom name in a dialog holding an EditText; idling lets
    // the dialog appear.
    edit.nameSpinner.setSelection(edit.nameAdapter.getCount() - 1);
    AndroidHost.idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    EditText name = (EditText) shadowOf(dialog).getView();
    // The dialog accepts a single space, but the save button refuses it with the empty-name toast,
    // so a whitespace-only name counts as empty.
    name.setText(" ");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AndroidHost.idle();
    edit.findViewById(R.id.edit_connection_button).performClick();
    assertEquals(edit.getString(R.string.edit_connection_toast_name_empty), ShadowToast.getTextOfLatestToast());

    name.setText("Attic TV");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AndroidHost.idle();
    // With a valid name but an unparseable address, the invalid-address toast is shown and the
    // screen stays open.
    edit.ipField.setText("not an address!");
    edit.findViewById(R.id.edit_connection_button).performClick();
    assertEquals(edit.getString(R.string.edit_connection_toast_invalid_address), ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());

    // Spaces around the address are tolerated; the result keeps the custom name and the original
    // port 1.
    edit.ipField.setText(" 127.0.0.1 ");
    edit.findViewById(R.id.edit_connection_button).performClick();
    TVProfile edited = (TVProfile) shadowOf(edit).getResultIntent().getSerializableExtra("deviceprofile");
    assertEquals("Attic TV", edited.getName());
    assertEquals(1, edited.getAddress().getPort());
  }

  @Test
  public void savesATvWhoseAddressIsNotResolvedYetOnTheDefaultPort() throws Exception {
    // The executor only queues the lookups, so the profile's address is still unresolved when the
    // button is pressed.
    List<Runnable> lookups = new ArrayList<Runnable>();
    ShadowPausedAsyncTask.overrideExecutor(lookups::add); // the address lookups wait until run below
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConnectionActivity.class)
        .putExtra("deviceprofile", new TVProfile("127.0.0.1", 1, "Den TV"));
    // This profile is built from a host string and a port, not from a resolved address.
    EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
    assertEquals("127.0.0.1", edit.ipField.getText().toString());
    // Saving does not wait for the lookup: the screen finishes straight away.
    edit.findViewById(R.id.edit_connection_button).performClick();
    assertTrue(edit.isFinishing());
    // Running the queued lookups afterwards resolves the returned profile. Its port is then 8099,
    // not the 1 it was created with.
    lookups.forEach(Runnable::run);
    TVProfile edited = (TVProfile) shadowOf(edit).getResultIntent().getSerializableExtra("deviceprofile");
    assertEquals(8099, edited.getAddress().getPort());
  }

  @Test
  public void deletesASavedTvAndRefusesTheDemoAndUnsavedOnes() {
    // Deleting row 0, the Kitchen TV, removes it from the adapter and the database, so
    // TVProfile.loadAll finds only Bedroom TV.
    MainScreenTest.saveTwoTvs();
    MainScreenTest.wifi(false);
    MainActivity main = new AndroidHost().launch().get();
    assertTrue(main.onContextItemSelected(item(R.id.delete_connection, 0)));
    assertEquals(Arrays.asList("Bedroom TV", "Demo TV"), MainScreenTest.names(main.profileAdapter));
    List<String> saved = new ArrayList<String>();
    for (Object profile : TVProfile.loadAll(new ConnectionDatabase(RuntimeEnvironment.getApplication()))) {
      saved.add(((TVProfile) profile).getName());
    }
    assertEquals(Arrays.asList("Bedroom TV"), saved);

    // After the delete the demo TV is row 1; deleting it is refused with a toast and returns
    // false.
    assertFalse(main.onContextItemSelected(item(R.id.delete_connection, 1)));
    assertEquals(main.getString(R.string.main_toast_no_demo_edit), ShadowToast.getTextOfLatestToast());
    // An unsaved profile inserted at row 0 can't be edited either: it gets a different toast, no
    // activity is started and the list still holds three rows.
    main.profileAdapter.insertConnection(new TVProfile(new InetSocketAddress("127.0.0.1", 1), "Den TV"), 0);
    assertFalse(main.onContextItemSelected(item(R.id.edit_connection, 0)));
    assertEquals(main.getString(R.string.main_toast_new_device_edit), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals(3, main.profileAdapter.getCount());
  }

  /** The list's context menu item for the row at the position. */
  static MenuItem item(int id, final int position) {
    // Only getMenuInfo is overridden, and that is where the row is read from. The view is null and
    // both position and id are the position, so only those two carry information.
    return new RoboMenuItem(id) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return new AdapterView.AdapterContextMenuInfo(null, position, position);
      }
    };
  }
}
