/*
 * Builds calls to the video widget and parses its returns into category or video items. Only
 * RETURN commands are parsed, and the method name picks which list the JSON array fills, so the
 * other list stays empty.
 */
package com.yahoo.connectedtv.yremote.commands;

import com.yahoo.connectedtv.ycommand.CommandParseException;
import com.yahoo.connectedtv.ycommand.WidgetMethodCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls to the video widget (fetchSpotlight, fetchCategories, fetchVideos with a category id as
 * payload) and their returns, whose payload is a JSON array of categories ({name, id}) or of
 * videos ({thumbnail, title, timestamp, description}).
 */
public class VideoListMethodCommand extends WidgetMethodCommand {
    public static final String VIDEO_WIDGET_ID = "com.yahoo.widgets.tv.yahoovideo";

    private List<VideoListItem> videos = new ArrayList<VideoListItem>();
    private List<VideoCategoryItem> categories = new ArrayList<VideoCategoryItem>();

    public VideoListMethodCommand(String method, String callId) {
        // Methods without an argument send an empty payload.
        this(method, callId, "");
    }

    public VideoListMethodCommand(String method, String callId, String categoryId) {
        // The category id travels as the payload; other methods pass an empty one.
        super("CALL", method, callId, VIDEO_WIDGET_ID, categoryId);
    }

    public VideoListMethodCommand(String[] commandTokens) throws CommandParseException {
        super(commandTokens);
        // A CALL built from tokens keeps both lists empty.
        if (intent.equals("RETURN")) try {
            // An empty payload is not a JSON array, so a RETURN without one fails with
            // CommandParseException.
            JSONArray list = new JSONArray(payload);
            for (int i = 0; i < list.length(); i++) {
                // Only fetchCategories fills categories; fetchSpotlight, fetchVideos and any other
                // name fill videos.
                if (subject.equals("fetchCategories")) {
                    categories.add(new VideoCategoryItem(list.getJSONObject(i)));
                } else {
                    videos.add(new VideoListItem(list.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One malformed element fails the whole command, not just that item.
            throw new CommandParseException("unable to parse JSON");
        }
    }

    /**
     * @return the method: fetchSpotlight, fetchCategories or fetchVideos
     */
    public String getName() {
        return subject;
    }

    public List<VideoListItem> getVideos() {
        return videos;
    }

    public List<VideoCategoryItem> getCategories() {
        return categories;
    }

    public static class VideoListItem implements Serializable {
        public String thumbnail;
        public String title;
        /** Seconds since the epoch. */
        public long timestamp;
        public String description;

        VideoListItem(JSONObject json) throws JSONException {
            // thumbnail, title and timestamp are required and throw when missing; description
            // alone falls back to an empty string.
            thumbnail = json.getString("thumbnail");
            title = json.getString("title");
            // getLong accepts a number or numeric text.
            timestamp = json.getLong("timestamp");
            description = json.optString("description", "");
        }

        /**
         * Writes the same four keys the constructor reads, so a VideoListItem can be rebuilt from
         * this object.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("thumbnail", thumbnail);
            json.put("title", title);
            json.put("timestamp", timestamp);
            json.put("description", description);
            return json;
        }
    }

    public static class VideoCategoryItem implements Serializable {
        public String name;
        public String id;

        VideoCategoryItem(JSONObject json) throws JSONException {
            // Both fields are required; a category missing either one fails the parse.
            name = json.getString("name");
            id = json.getString("id");
        }
    }
}
