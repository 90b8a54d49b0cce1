/*
 * Checks the text command format through CommandParser, CommandSchema and the command classes.
 * roundTrip parses a line and requires the exact expected class. It then requires toCommandString
 * to give the same line back, and a Java-serialized copy to write that line too. sent begins from
 * a constructed command instead, so constructor, writer and parser must all agree. CommandSchema
 * is a process-wide singleton: addAppSchema registers app-specific entries once before any test,
 * and later tests, including the fallback cases, depend on them.
 */
package com.yahoo.connectedtv.ycommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yahoo.connectedtv.yremote.commands.FetchUsernameMethodCommand;
import com.yahoo.connectedtv.yremote.commands.ProfileWidgetCommand;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wire format: every command parses back from what it writes, the schema picks the class. */
public class CommandTest {

    @BeforeClass
    public static void addAppSchema() {
        // as CommandHandlingService.onCreate does for a settings package "p"
        CommandSchema schema = CommandSchema.getInstance();
        // Maps RETURN replies of fetchUsername from widget "p" to FetchUsernameMethodCommand. All
        // three leading fields must match.
        schema.addSchema(new CommandSchema.SchemaItem(new String[] {"RETURN", "fetchUsername", "p"},
                FetchUsernameMethodCommand.class));
        schema.addSubscribeString(ProfileWidgetCommand.class, "SUBSCRIBE|WIDGET|p|END");
        // Three method names share one class, each keyed by the video widget's id.
        for (String m : new String[] {"fetchSpotlight", "fetchCategories", "fetchVideos"}) {
            schema.addSchema(new CommandSchema.SchemaItem(new String[] {"RETURN", m,
                    VideoListMethodCommand.VIDEO_WIDGET_ID}, VideoListMethodCommand.class));
        }
    }

    private static AbstractCommand roundTrip(String line, Class cls) throws Exception {
        AbstractCommand c = CommandParser.parse(line);
        // assertSame requires the exact class, so a subclass or a fallback class fails.
        assertSame(cls, c.getClass());
        assertEquals(line, c.toCommandString());
        // Only the serialization step is skipped; the parse and write checks above have already
        // run.
        if (c instanceof ProfileWidgetCommand) {
            return c; // holds a JSONObject, which is not Serializable
        }
        // they travel in Bundles
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(c);
        // The copy must still write the same line, so any field lost in serialization shows up
        // here.
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(line, ((AbstractCommand) back).toCommandString());
        return c;
    }

    private static AbstractCommand sent(AbstractCommand out) throws Exception {
        return roundTrip(out.toCommandString(), out.getClass());
    }

    @Test
    public void sessionCommandsRoundTrip() throws Exception {
        // A trailing AUTHORIZED token makes isAuthorized true.
        assertTrue(((StatusSessionCommand) roundTrip("SESSION|STATUS|id1|AUTHORIZED|END",
                StatusSessionCommand.class)).isAuthorized());
        assertFalse(((StatusSessionCommand) sent(new StatusSessionCommand("id1", false))).isAuthorized());
        // the phone's question has no answer token
        assertFalse(((StatusSessionCommand) CommandParser.parse("SESSION|STATUS|id1|END")).isAuthorized());
        assertEquals("id2", ((GrantedSessionCommand) sent(new GrantedSessionCommand("id2"))).getInstanceId());
        // A null instance id is written as an empty field between pipes, and the parsed copy has a
        // null code.
        RequestSessionCommand ask = (RequestSessionCommand) sent(new RequestSessionCommand((String) null));
        assertEquals("SESSION|REQUEST||END", ask.toCommandString());
        assertNull(ask.getCode());
        RequestSessionCommand code = (RequestSessionCommand) sent(new RequestSessionCommand("id3", "0427"));
        assertEquals("id3", code.getInstanceId());
        assertEquals("0427", code.getCode());
        // The message contains a pipe and still comes back whole, so a pipe inside the final
        // free-text field does not split it.
        ErrorCommand error = (ErrorCommand) sent(new ErrorCommand(403, "wrong | code"));
        assertEquals(403, error.getCode());
        assertEquals("wrong | code", error.getMessage());
    }

    @Test
    public void inputAndServiceCommandsRoundTrip() throws Exception {
        assertEquals("press_up", ((NavigationInputCommand) sent(new NavigationInputCommand("press_up"))).getKey());
        assertEquals("PUBLISH|INPUT|MEDIA|SEEK|42|END", sent(new MediaControlInputCommand(42)).toCommandString());
        // Fields in wire order: control on screen, state, duration, time index, title; the title
        // keeps its inner pipe.
        MediaControlInputCommand media = (MediaControlInputCommand) roundTrip(
                "PUBLISH|INPUT|MEDIA|STATE|true|2|200|65|Tom | Jerry|END", MediaControlInputCommand.class);
        assertTrue(media.isControlOnScreen());
        assertEquals(2, media.getState());
        assertEquals(200, media.getDuration());
        assertEquals(65, media.getTimeindex());
        assertEquals("Tom | Jerry", media.getTitle());
        // Worked example: a time index of 65 seconds shows as 1:05 and a duration of 200 seconds
        // as 3:20.
        assertEquals("1:05 / 3:20", media.getHumanDuration());

        // Both the total value and the key contain a pipe and still round-trip intact.
        KeyboardInputCommand keys = (KeyboardInputCommand) sent(
                new KeyboardInputCommand(1, "a|b c", 3, "|", 13, true, false, true));
        assertTrue(keys.isKeyboardOnScreen());
        assertEquals(1, keys.getLayoutType());
        assertEquals("a|b c", keys.getTotalValue());
        assertEquals(3, keys.getCursorPosition());
        assertEquals("|", keys.getKey());
        assertTrue(keys.isShiftModifier() && !keys.isAltModifier() && keys.isControlModifier());
        // An empty total value and an empty key are written as two empty fields before END and
        // parse back.
        assertFalse(((KeyboardInputCommand) roundTrip("PUBLISH|INPUT|KEYBOARD|false|0|0|-1|false|false|false||"
                + "|END", KeyboardInputCommand.class)).isKeyboardOnScreen());

        MediaLaunchServiceCommand launch = (MediaLaunchServiceCommand) roundTrip(
                "PUBLISH|SERVICE|MEDIALAUNCH|http://h/v?a=1|A | B|END", MediaLaunchServiceCommand.class);
        assertEquals("http://h/v?a=1", launch.getUrl());
        assertEquals("A | B", launch.getTitle());
        // The widget-list field is a JSON array; getWidgets gives each element as a map keyed by
        // the JSON names.
        WidgetListServiceCommand list = (WidgetListServiceCommand) roundTrip("PUBLISH|SERVICE|WIDGETLIST|"
                + "[{\"widgetID\":\"w1\",\"name\":\"One\",\"iconURL\":\"http://i\"}]|END", WidgetListServiceCommand.class);
        Map widget = (Map) list.getWidgets().get(0);
        assertEquals("w1", widget.get("widgetID"));
        assertEquals("One", widget.get("name"));
        assertEquals("http://i", widget.get("iconURL"));
    }

    @Test
    public void widgetAndMethodCommandsRoundTrip() throws Exception {
        WidgetLaunchMethodCommand launch = (WidgetLaunchMethodCommand) sent(
                new WidgetLaunchMethodCommand("c1", "w1", "{\"a\":\"x|y\"}"));
        // Wire order is CALL, method name, widget id, call id, argument; the pipe inside the JSON
        // argument survives.
        assertEquals("CALL|launch|w1|c1|{\"a\":\"x|y\"}|END", launch.toCommandString());
        assertEquals("w1", launch.getWidgetID());
        assertEquals("launch", launch.getSubject());
        assertEquals("c1", launch.getCallId());
        // Without an argument, the last field is empty.
        assertEquals("CALL|launch|w1|c1||END", new WidgetLaunchMethodCommand("c1", "w1").toCommandString());
        // The constructor takes call id first and widget id second, while the line puts the widget
        // id first.
        assertEquals("CALL|fetchUsername|p|me||END", new FetchUsernameMethodCommand("me", "p").toCommandString());

        // Parsed through the fetchUsername entry that addAppSchema registered for widget "p".
        FetchUsernameMethodCommand user = (FetchUsernameMethodCommand) roundTrip(
                "RETURN|fetchUsername|p|me|{\"loggedIn\":true,\"username\":\"bob\"}|END", FetchUsernameMethodCommand.class);
        assertTrue(user.isLoggedIn());
        assertEquals("bob", user.getUsername());
        ProfileWidgetCommand profile = (ProfileWidgetCommand) roundTrip("PUBLISH|WIDGET|p|{\"method\":"
                + "\"onLoginChanged\",\"loggedIn\":false,\"username\":\"\"}|END", ProfileWidgetCommand.class);
        assertTrue(profile.isOnLoginChangedCommand());
        assertFalse(profile.isLoggedIn());

        String video = VideoListMethodCommand.VIDEO_WIDGET_ID;
        assertEquals("CALL|fetchVideos|" + video + "|c2|cat1|END",
                new VideoListMethodCommand("fetchVideos", "c2", "cat1").toCommandString());
        // The pipe inside the JSON description survives, and the timestamp is read as a long.
        VideoListMethodCommand videos = (VideoListMethodCommand) roundTrip("RETURN|fetchSpotlight|" + video + "|c2|"
                + "[{\"thumbnail\":\"t\",\"title\":\"T\",\"timestamp\":1300000000,\"description\":\"D|E\"}]|END",
                VideoListMethodCommand.class);
        assertEquals("fetchSpotlight", videos.getName());
        VideoListMethodCommand.VideoListItem item = videos.getVideos().get(0);
        assertEquals(1300000000L, item.timestamp);
        assertEquals("D|E", item.description);
        assertEquals("T", item.toJSONObject().getString("title"));
        // The same class holds categories instead of videos when the method is fetchCategories.
        VideoListMethodCommand categories = (VideoListMethodCommand) roundTrip("RETURN|fetchCategories|" + video
                + "|c2|[{\"name\":\"News\",\"id\":\"n1\"}]|END", VideoListMethodCommand.class);
        assertEquals("n1", categories.getCategories().get(0).id);
    }

    @Test
    public void schemaChoosesByLongestPrefix() throws Exception {
        // a method without its own class, or from another widget, is a plain method command
        roundTrip("RETURN|fetchUsername|other|me|{}|END", WidgetMethodCommand.class);
        roundTrip("CALL|fetchUsername|p|me||END", WidgetMethodCommand.class);
        roundTrip("PUBLISH|WIDGET|other|x|END", WidgetCommand.class);
        // Built-in subscribe and unsubscribe strings are returned as lists with one entry here.
        assertEquals("[SUBSCRIBE|INPUT|MEDIA|END]",
                CommandSchema.getInstance().getSubscribeStrings(MediaControlInputCommand.class).toString());
        assertEquals("[UNSUBSCRIBE|SERVICE|WIDGETLIST|END]",
                CommandSchema.getInstance().getUnsubscribeStrings(WidgetListServiceCommand.class).toString());
        // Each line must throw CommandParseException: an unknown type, a missing END, a
        // non-boolean flag, a list that is not JSON, and a non-numeric error code.
        for (String bad : new String[] {"HELLO|END", "SESSION|STATUS|id", "PUBLISH|INPUT|MEDIA|STATE|x|END",
                "PUBLISH|SERVICE|WIDGETLIST|not json|END", "ERROR|abc|m|END"}) {
            try {
                CommandParser.parse(bad);
                fail(bad);
            } catch (CommandParseException expected) {
            }
        }
    }
}
