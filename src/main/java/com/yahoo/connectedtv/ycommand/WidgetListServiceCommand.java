/*
 * Parses the TV's list of installed widgets from a JSON array in the payload into a list of maps.
 * Each array element becomes one map with the same three keys, and the payload text is kept so the
 * command can be written back unchanged.
 */
package com.yahoo.connectedtv.ycommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The widgets installed on the TV, sent on SUBSCRIBE|SERVICE|WIDGETLIST|END:
 * PUBLISH|SERVICE|WIDGETLIST|[{"widgetID":..,"name":..,"iconURL":..},..]|END.
 */
public class WidgetListServiceCommand extends AbstractServiceCommand
{
  private static final String[] KEYS = { "widgetID", "name", "iconURL" };

  private ArrayList widgets = new ArrayList();

  public WidgetListServiceCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // PUBLISH|SERVICE|WIDGETLIST|[..]|END has five tokens, hence the check for more than four; the
    // JSON starts at index 3.
    if(pre.length > 4 && pre[2].equals("WIDGETLIST"))
    {
      this.payload = join(pre, 3);
      try
      {
        JSONArray list = new JSONArray(payload);
        for(int i = 0; i < list.length(); i++)
        {
          JSONObject widget = list.getJSONObject(i);
          Map map = new HashMap();
          for(int k = 0; k < KEYS.length; k++)
          {
            // Every map gets all three keys, and a key missing from the JSON object maps to null
            // rather than being left out.
            map.put(KEYS[k], widget.optString(KEYS[k], null));
          }
          widgets.add(map);
        }
      }
      catch (JSONException e)
      {
        // A payload that is not an array, or an element that is not an object, fails the whole
        // command; an empty array gives an empty list.
        throw new CommandParseException("unable to parse JSON");
      }
    }
    else
    {
      throw new CommandParseException("invalid widget list");
    }
  }

  /**
   * @return a list of Maps with the keys widgetID, name and iconURL
   */
  public List getWidgets()
  {
    // The list itself is returned, so a caller that changes it changes this command's widgets.
    return widgets;
  }

  @Override
  public String toCommandString()
  {
    return intent + "|" + type + "|WIDGETLIST|" + payload + "|" + END;
  }
}
