/*
 * Turns button taps, swipes and menu choices into commands for the connected TV, and shows the
 * TV's media state on screen. onCreate restores the saved choice between the button pad and the
 * gesture area. onInitialize then links each button to its key name through setupButtons,
 * registers the command classes and asks each settings package for the username. Replies arrive in
 * onCommandReceived, which updates the scrubber, the play/pause button and the login label, and
 * restarts a five-second refresh timer on every media update. The gestureControl flag is kept in
 * the activity's private preferences and is shared by onCreate, toggleInputMethod and
 * onPrepareOptionsMenu.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yahoo.analytics.PageParams;
import com.yahoo.analytics.Tracker;
import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.MediaControlInputCommand;
import com.yahoo.connectedtv.ycommand.NavigationInputCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.analytics.CommandParams;
import com.yahoo.connectedtv.yremote.commands.FetchUsernameMethodCommand;
import com.yahoo.connectedtv.yremote.commands.ProfileWidgetCommand;
import com.yahoo.connectedtv.yremote.ui.OddButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote control activity: sends navigation and media keys to the connected TV.
 */
public class NavigatorActivity extends CommunicationBaseActivity {
    /**
     * Command classes handed to sendClassList in onInitialize. Matching commands from the TV
     * then reach onCommandReceived.
     */
    static final private ArrayList navList = new CommandClassList();

    /**
     * Keys whose OddButton gets setRepeatable(true) in setupButtons; every other mapped OddButton
     * gets setRepeatable(false).
     */
    final static private List repeatableKeys = Arrays.asList( "up", "down", "left", "right", "rewind", "forward" );

    Button tvNameButton;

    SeekBar progressSeekBar;
    TextView timeText;
    private TextView mediaTitleText;

    /**
     * Maps each key name to its button, as built in onInitialize; the same key strings are given
     * to NavigatorButtonClickListener.
     */
    Map buttonMap;

    private ImageButton gestureButton;
    GestureDetector gestureDetector;
    Button loginButton;

    /**
     * While true, incoming media updates leave the seek bar position and the time text alone, so
     * they don't overwrite what the user is dragging.
     */
    boolean userSeeking = false;

    private RelativeLayout scrubberLayout;
    /**
     * The timer and its task are replaced together on each media update, and both are cancelled
     * first, so only one refresh is pending at a time.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    private LinearLayout topButtonsLayout;

    /**
     * Gives every mapped button a NavigatorButtonClickListener that carries its key name. Only
     * OddButton instances get repeat behaviour, switched on for the keys in repeatableKeys and off
     * for the rest. A map value that is not a Button fails the cast.
     */
    final private void setupButtons(Map buttonMap){
        Set keys = buttonMap.keySet();

        Iterator iterator = keys.iterator();

        while (iterator.hasNext())
        {
            String key = (String) iterator.next();

            Button button = (Button)buttonMap.get(key);
            button.setOnClickListener(new NavigatorButtonClickListener(this, key));

            boolean repeatable = repeatableKeys.contains(key);
            if ( button instanceof OddButton )
            {
                ((OddButton) button).setRepeatable( repeatable, this );
            }
        }
    }

    /**
     * Switches between the media scrubber and the top button row, which are never shown together.
     * True shows the scrubber and enables the seek bar; false hides it, disables the seek bar and
     * shows the top buttons again.
     */
    private void setControlsVisible(boolean display)
    {
        if (display)
        {
            progressSeekBar.setEnabled(true);
            this.scrubberLayout.setVisibility(View.VISIBLE);
            this.topButtonsLayout.setVisibility(View.GONE);
        } else {
            progressSeekBar.setEnabled(false);
            this.scrubberLayout.setVisibility(View.GONE);
            this.topButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static wrapper around setControlsVisible(false), for callers that hold a reference to the
     * activity rather than being it.
     */
    static void hideControls(NavigatorActivity activity) {
        activity.setControlsVisible(false);
    }

    Bitmap gestureBitmap;
    /**
     * True when the gesture area replaces the button pad; read from preferences in onCreate and
     * flipped by toggleInputMethod.
     */
    private boolean gestureControl;

    /**
     * Flips gestureControl and swaps the button pad and the gesture area. Which view comes up next
     * depends on whether the pad is currently shown, not on the flag. The new flag is written with
     * commit, so the next onCreate reads it back and starts in the same mode. If gestureButton is
     * null, only the views change.
     */
    final void toggleInputMethod() {
        this.gestureControl = !this.gestureControl;
        RelativeLayout buttonsView = (RelativeLayout)findViewById(R.id.navcontrols);
        ImageView gestureView = (ImageView)findViewById(R.id.navgesture);
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if ( buttonsView.isShown() ) {
            buttonsView.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            if (this.gestureButton != null) {
                this.gestureButton.setImageResource(R.drawable.icon_dpad);
            }
        } else {
            buttonsView.setVisibility(View.VISIBLE);
            gestureView.setVisibility(View.GONE);
            if (this.gestureButton != null) {
                this.gestureButton.setImageResource(R.drawable.icon_gesture);
            }
        }
        editor.putBoolean("gestureControl", this.gestureControl);
        editor.commit();
    }

    @Override
    protected final void onCommandReceived(AbstractCommand command) {
        if (command instanceof MediaControlInputCommand){
            MediaControlInputCommand mcCommand = (MediaControlInputCommand)command;

            // On each update the TV decides whether the scrubber or the top buttons are shown.
            setControlsVisible(mcCommand.isControlOnScreen());

            // A null title clears the label instead of keeping the previous title.
            if(mcCommand.getTitle() != null)
            {
                this.mediaTitleText.setText(mcCommand.getTitle());
            } else {
                this.mediaTitleText.setText("");
            }

            // adjust play/pause buttons on played/started or paused states
            int state = mcCommand.getState();
            Button playPauseButton = (Button) findViewById(R.id.navplay);
            // States 0, 2, 3, 5 and 7 show the pause button and update the position. States 4, 8,
            // 9 and 10 reset the position and then fall through to case 1, which shows the play
            // button. Any other state leaves both the button and the scrubber unchanged. Example:
            // state 8 sets progress to 0, shows the default time text, then sets the play image
            // and a "play" listener.
            switch (state)
            {
                case 0:
                case 2:
                case 3:
                case 5:
                case 7:
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    playPauseButton.setOnClickListener(new NavigatorButtonClickListener(this, "pause"));

                    // Duration and time index are cast to int for the seek bar, and setMax runs
                    // only when the length has changed.
                    if (mcCommand.getDuration() != progressSeekBar.getMax()) {
                        progressSeekBar.setMax((int) mcCommand.getDuration());
                    }

                    if (!this.userSeeking)
                    {
                        progressSeekBar.setProgress((int) mcCommand.getTimeindex());
                        // The time text is set from getHumanDuration here, while the reset branch
                        // below uses the default time string.
                        this.timeText.setText(mcCommand.getHumanDuration());
                    }
                    break;
                case 4:
                case 8:
                case 9:
                case 10:
                    progressSeekBar.setProgress(0);
                    this.timeText.setText(R.string.media_control_time_default);
                case 1:
                    playPauseButton.setBackgroundResource(R.drawable.play_button);
                    playPauseButton.setOnClickListener(new NavigatorButtonClickListener(this, "play"));
                    break;
            }

            // Each media update cancels the pending refresh and schedules a new
            // NavigatorRefreshTask 5000 ms ahead. The task therefore runs only after five seconds
            // with no further media update. A cancelled Timer cannot schedule again, so a new one
            // is created each time.
            if (this.refreshTimer != null)
            {
                this.refreshTimer.cancel();
                this.refreshTask.cancel();
            }
            this.refreshTimer = new Timer();
            this.refreshTask = new NavigatorRefreshTask(this);
            this.refreshTimer.schedule(this.refreshTask,5000);
        }
        else if (command instanceof ProfileWidgetCommand)
        {
            ProfileWidgetCommand pwCommand = (ProfileWidgetCommand)command;
            // Only login-change notifications update the label; other profile widget commands are
            // ignored here.
            if (pwCommand.isOnLoginChangedCommand())
            {
                Utilities.log("LOGIN NAME CHANGED: " + pwCommand.getUsername());
                if (pwCommand.isLoggedIn())
                {
                    loginButton.setText(pwCommand.getUsername());
                }
                else
                {
                    loginButton.setText(R.string.default_profile_name);
                }
            }
        }
        else if (command instanceof FetchUsernameMethodCommand)
        {
            // Reply to the fetchUsername requests sent from onInitialize. Each reply overwrites the
            // label, so the last one to arrive wins.
            FetchUsernameMethodCommand fuCommand = (FetchUsernameMethodCommand)command;
            if (fuCommand.isLoggedIn())
            {
                loginButton.setText(fuCommand.getUsername());
            }
            else
            {
                loginButton.setText(R.string.default_profile_name);
            }
        }
    }

    /**
     * Logs the key name, wraps it in a NavigationInputCommand and passes it to sendCommand.
     */
    final public void sendNavigation(String key) {
        Utilities.log(key);
        NavigationInputCommand navCommand = new NavigationInputCommand(key);
        sendCommand(navCommand);
    }

    @Override
    public final void unbindAndFinish(final Message msg) {
        // Copies this connection into the static MainActivity.pendingReconnect on every message,
        // except while this activity is finishing.
        if (!isFinishing()) {
            MainActivity.pendingReconnect = this.deviceProfile;
        }

        super.unbindAndFinish(msg);
    }

    @Override
    public final void onInitialize() {
        // Build out our button map, for ease of reference later.
        Map pairings = new HashMap();
        pairings.put("up", this.findViewById(R.id.navup));
        pairings.put("down", this.findViewById(R.id.navdown));
        pairings.put("left", this.findViewById(R.id.navleft));
        pairings.put("right", this.findViewById(R.id.navright));
        pairings.put("enter", this.findViewById(R.id.naventer));
        pairings.put("yahoo", this.findViewById(R.id.navybang));
        pairings.put("back", this.findViewById(R.id.navback));
        pairings.put("skip_backward", this.findViewById(R.id.navprev));
        pairings.put("rewind", this.findViewById(R.id.navrew));
        pairings.put("stop", this.findViewById(R.id.navstop));
        // navplay starts by sending "play". onCommandReceived later swaps its listener between
        // "pause" and "play" according to the media state.
        pairings.put("play", this.findViewById(R.id.navplay));
        pairings.put("forward", this.findViewById(R.id.navfow));
        pairings.put("skip_forward", this.findViewById(R.id.navnext));
        pairings.put("red", this.findViewById(R.id.navred));
        pairings.put("green", this.findViewById(R.id.navgreen));
        pairings.put("yellow", this.findViewById(R.id.navyellow));
        pairings.put("blue", this.findViewById(R.id.navblue));

        buttonMap = pairings;

        // Listeners are attached only after the whole map is built, so a button added to the map
        // after this call would get none.
        setupButtons(buttonMap);

        // gesture detector for the gesture input area
        gestureDetector = new GestureDetector(new NavigatorFlingListener(this));

        // Touches on the gesture area go to NavigatorTouchListener, and a plain tap goes to
        // PressEnterClickListener.
        ImageView gesture = (ImageView)this.findViewById(R.id.navgesture);
        gesture.setOnTouchListener(new NavigatorTouchListener(this));
        gesture.setOnClickListener(new PressEnterClickListener(this));

        // keep the gesture area's background bitmap
        this.gestureBitmap = ((BitmapDrawable)gesture.getBackground().getCurrent()).getBitmap();
        sendClassList(this.navList);

        this.topButtonsLayout = (LinearLayout)findViewById(R.id.top_buttons);
        this.scrubberLayout = (RelativeLayout) findViewById(R.id.scrubber);
        // The seek bar, title and time text are looked up inside the scrubber layout, not in the
        // whole window.
        this.progressSeekBar = (SeekBar) this.scrubberLayout.findViewById(R.id.media_control_scrubber);
        this.mediaTitleText = (TextView) this.scrubberLayout.findViewById(R.id.media_title);
        this.timeText = (TextView) this.scrubberLayout.findViewById(R.id.media_control_time);
        this.progressSeekBar.setOnSeekBarChangeListener(new ScrubberSeekBarListener(this));

        this.loginButton = (Button) findViewById(R.id.login_button);
        // For each settings package, FetchUsernameMethodCommand is first registered as the reply
        // class for its fetchUsername method, and then the request is sent. Replies are handled in
        // onCommandReceived. With an empty package list, the button keeps the text from the
        // layout.
        for (int i=0; i < CommandParams.settingsPackages.length; i++)
        {
            sendClassRequest(FetchUsernameMethodCommand.class, CommandParams.settingsPackages[i], "fetchUsername", "icanhazusername");
            sendCommand(new FetchUsernameMethodCommand("icanhazusername", CommandParams.settingsPackages[i]));
        }
        this.loginButton.setOnClickListener(new ProfileLoginClickListener(this));

        //The current device name
        tvNameButton = (Button) findViewById(R.id.tvname_button);
        // deviceProfile must already be set when onInitialize runs, since it is used here without a
        // check.
        tvNameButton.setText(deviceProfile.getName());
        tvNameButton.setOnClickListener(new FinishClickListener(this));

        ImageButton button = (ImageButton)findViewById(R.id.tvapps_button);
        // The top-bar buttons are linked only if tvapps_button exists in the inflated layout. When
        // it does, the video, gesture and keyboard buttons are looked up without null checks.
        if (button != null)
        {
            button.setOnClickListener(new WidgetListClickListener(this));

            findViewById(R.id.yvideo_button).setOnClickListener(
                    new VideoSpotlightClickListener(this));

            this.gestureButton = (ImageButton) findViewById(R.id.gesture_button);
            this.gestureButton.setOnClickListener(new InputMethodToggleClickListener(this));
            findViewById(R.id.keyboard_button).setOnClickListener(
                    new TextEntryClickListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // While the device is connected, Back moves the task to the background instead of
        // finishing the activity. Once disconnected, Back finishes it normally.
        if (!this.deviceProfile.isConnected()) {
            super.onBackPressed();
        }
        else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator);

        // Each analytics call is wrapped so that an exception is only printed and the setup
        // continues.
        try {
            Tracker.getInstance().pageView(1196043889, new PageParams());
        } catch (Exception e) { e.printStackTrace(); }

        // for flurry
        try {
            com.flurry.android.f.a();
            com.flurry.android.f.a(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) { e.printStackTrace(); }
        
        // Restores the last chosen input mode; the default, false, is the button pad.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        this.gestureControl = prefs.getBoolean("gestureControl", false);
        
        // Only gesture mode changes the views here; button mode leaves the layout as inflated.
        if (this.gestureControl)
        {
            RelativeLayout buttonsView = (RelativeLayout) findViewById(R.id.navcontrols);
            ImageView gestureView = (ImageView) findViewById(R.id.navgesture);
            buttonsView.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            this.gestureButton = (ImageButton) findViewById(R.id.gesture_button);
            this.gestureButton.setImageResource(R.drawable.icon_dpad);
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.navigator_options_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
    	switch (item.getItemId())
    	{
	    	case R.id.widgetlist_menu:
	    		// The list screens open only while connected. Otherwise the item is still reported
	    		// as handled, so nothing happens.
	    		if (this.deviceProfile.isConnected())
	    		{
	    			startActivity(new Intent(this.getApplicationContext(), WidgetListActivity.class));
	    		}
	    		break;
            case R.id.videolist_menu:
                if (this.deviceProfile.isConnected())
                {
                    startActivity(new Intent(this.getApplicationContext(), VideoSpotlightActivity.class));
                }
                break;
	    	case R.id.inputmethodswap:
	    		toggleInputMethod();
	    		break;
            case R.id.keyboard_launch:
                // The keyboard screen opens whether or not the device is connected.
                startActivity(new Intent(this, TextEntryActivity.class));
                break;
	        default:
	            // Unknown items go to the superclass, and its result is returned.
	            result = super.onOptionsItemSelected(item);
    	}
		return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem inputMethodSwap = menu.findItem(R.id.inputmethodswap);
        // Runs before each display of the menu, so the swap item always offers the opposite of the
        // current mode.
        if (this.gestureControl)
        {
            // if currently in gesture mode, offer switching to buttons
            inputMethodSwap.setIcon(R.drawable.buttons);
            inputMethodSwap.setTitle(R.string.navigator_menu_swaptobuttons);
        }
        else
        {
            // if currently in buttons mode, offer switching to gesture
            inputMethodSwap.setIcon(R.drawable.gesture);
            inputMethodSwap.setTitle(R.string.navigator_menu_swaptogesture);
        }
        return true;
    }
}
