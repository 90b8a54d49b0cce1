/*
 * Maps the leading tokens of a line to the command class that parses it, and keeps for each class
 * the lines that subscribe and unsubscribe it on the TV. The single, lazily made instance
 * registers the built-in classes. Registering a subscribe line also maps its PUBLISH form, so
 * lines the TV publishes for that subscription find their class. CommandParser asks
 * getCommandClass, and CommandRouter asks for the subscribe and unsubscribe lists; every public
 * method is synchronized on the instance.
 */
package com.yahoo.connectedtv.ycommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which command class a line is, by its leading tokens: the longest prefix known wins, so
 * "RETURN|fetchUsername|id" beats "RETURN". Also holds the lines that subscribe a class on the TV
 * and unsubscribe it.
 */
public class CommandSchema
{
  private static CommandSchema instance;

  /**
   * Prefix key such as "SESSION|GRANTED|" to its command class.
   */
  private final Map classes = new HashMap();
  /**
   * Class to its SUBSCRIBE lines without duplicates; unsubscribeStrings holds the UNSUBSCRIBE
   * lines the same way.
   */
  private final Map subscribeStrings = new HashMap();
  private final Map unsubscribeStrings = new HashMap();

  /**
   * Leading tokens of a line and the class that parses such lines.
   */
  public static class SchemaItem
  {
    final String[] tokens;
    final Class commandClass;

    public SchemaItem(final String[] tokens, final Class commandClass)
    {
      this.tokens = tokens;
      this.commandClass = commandClass;
    }
  }

  private CommandSchema()
  {
    // the library's own commands
    addSchema(new SchemaItem(new String[] { "SESSION", "STATUS" }, StatusSessionCommand.class));
    addSchema(new SchemaItem(new String[] { "SESSION", "GRANTED" }, GrantedSessionCommand.class));
    addSchema(new SchemaItem(new String[] { "SESSION", "REQUEST" }, RequestSessionCommand.class));
    addSchema(new SchemaItem(new String[] { "ERROR" }, ErrorCommand.class));
    addSchema(new SchemaItem(new String[] { "PUBLISH", "INPUT", "NAVIGATION" }, NavigationInputCommand.class));
    addSchema(new SchemaItem(new String[] { "PUBLISH", "WIDGET" }, WidgetCommand.class));
    // CALL and RETURN share a class; the two-token CALL entry below wins for the launch method
    // because longer prefixes are tried first.
    addSchema(new SchemaItem(new String[] { "CALL" }, WidgetMethodCommand.class));
    addSchema(new SchemaItem(new String[] { "RETURN" }, WidgetMethodCommand.class));
    addSchema(new SchemaItem(new String[] { "CALL", WidgetLaunchMethodCommand.LAUNCH_METHOD },
        WidgetLaunchMethodCommand.class));

    addSubscription(MediaControlInputCommand.class, "INPUT|MEDIA");
    addSubscription(KeyboardInputCommand.class, "INPUT|KEYBOARD");
    addSubscription(MediaLaunchServiceCommand.class, "SERVICE|MEDIALAUNCH");
    addSubscription(WidgetListServiceCommand.class, "SERVICE|WIDGETLIST");
  }

  public static synchronized CommandSchema getInstance()
  {
    if(instance == null)
    {
      instance = new CommandSchema();
    }
    return instance;
  }

  /**
   * Each of the first count tokens is followed by '|', so ["SESSION","GRANTED","x"] with count 2
   * gives "SESSION|GRANTED|".
   */
  private static String key(final String[] tokens, final int count)
  {
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < count; i++)
    {
      sb.append(tokens[i]).append('|');
    }
    return sb.toString();
  }

  private static void addString(final Map map, final Class cls, final String s)
  {
    List list = (List) map.get(cls);
    if(list == null)
    {
      list = new ArrayList();
      map.put(cls, list);
    }
    if(!list.contains(s))
    {
      list.add(s);
    }
  }

  private void addSubscription(final Class cls, final String subject)
  {
    addSubscribeString(cls, "SUBSCRIBE|" + subject + "|END");
    addUnsubscribeString(cls, "UNSUBSCRIBE|" + subject + "|END");
  }

  /**
   * Adds or replaces the class for the item's leading tokens.
   */
  public synchronized void addSchema(final SchemaItem item)
  {
    classes.put(key(item.tokens, item.tokens.length), item.commandClass);
  }

  /**
   * A subscription SUBSCRIBE|X|Y|END makes the TV send PUBLISH|X|Y|...|END lines, so those are
   * parsed by the class too.
   */
  public synchronized void addSubscribeString(final Class cls, final String s)
  {
    addString(subscribeStrings, cls, s);
    // "SUBSCRIBE|INPUT|MEDIA|END" splits into four tokens; the first becomes PUBLISH and the last,
    // END, is left out, mapping "PUBLISH|INPUT|MEDIA|" to the class.
    String[] tokens = s.split("\\|");
    tokens[0] = "PUBLISH";
    classes.put(key(tokens, tokens.length - 1), cls);
  }

  public synchronized void addUnsubscribeString(final Class cls, final String s)
  {
    addString(unsubscribeStrings, cls, s);
  }

  /**
   * Returns a copy, empty for an unknown class, so callers can iterate it without the lock.
   */
  public synchronized List getSubscribeStrings(final Class cls)
  {
    List list = (List) subscribeStrings.get(cls);
    return list == null ? new ArrayList() : new ArrayList(list);
  }

  public synchronized List getUnsubscribeStrings(final Class cls)
  {
    List list = (List) unsubscribeStrings.get(cls);
    return list == null ? new ArrayList() : new ArrayList(list);
  }

  /**
   * @return the class for the longest known prefix of tokens, or null
   */
  public synchronized Class getCommandClass(final String[] tokens)
  {
    // Tries every prefix from the whole token array down to one token:
    // PUBLISH|INPUT|MEDIA|SEEK|30|END misses at six, five and four tokens and hits
    // "PUBLISH|INPUT|MEDIA|" at three.
    for(int i = tokens.length; i > 0; i--)
    {
      Class cls = (Class) classes.get(key(tokens, i));
      if(cls != null)
      {
        return cls;
      }
    }
    return null;
  }
}
