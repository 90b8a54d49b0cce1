/*
 * Sits between a Connection and the subscribers: it publishes lines, queueing them until
 * setConnection, parses received lines and fans them out, and tells every subscriber when the line
 * closes. The two subscriber maps are guarded by this object's lock, but subscriber callbacks and
 * connection writes run outside it on copies, so a subscriber may register or unregister from
 * inside a callback. The first subscriber of a class sends the schema's subscribe lines, and the
 * last one leaving sends the unsubscribe lines.
 */
package com.yahoo.connectedtv.ycommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends commands over a {@link Connection} and delivers what the TV sends: method commands to the
 * subscribers of their RMC key (widgetID, subject, callId), all others to the subscribers of their
 * exact class. Lines published before there is a connection wait here; the connection holds them
 * until it is established.
 */
public class CommandRouter implements IConnectionHandler
{
  private Connection connection;
  /**
   * Lines published before any connection exists, drained in order by setConnection.
   */
  private final BlockingQueue waiting = new LinkedBlockingQueue();
  /**
   * Command class to its subscriber list; an entry exists only while its list is non-empty.
   */
  private final Map classSubscribers = new HashMap();
  private final Map rmcSubscribers = new HashMap();

  public synchronized void setConnection(final Connection connection)
  {
    this.connection = connection;
    // Drained under the lock, so a concurrent publishCommand waits and cannot overtake the queued
    // lines.
    for(String line = (String) waiting.poll(); line != null; line = (String) waiting.poll())
    {
      connection.write(line);
    }
  }

  public void publishCommand(final String command) throws InterruptedException
  {
    Connection current;
    synchronized (this)
    {
      current = connection;
      if(current == null)
      {
        waiting.put(command);
        return;
      }
    }
    // Written outside the lock; Connection.write itself queues the line while the connection is
    // down.
    current.write(command);
  }

  /**
   * The order is widget, subject, callId, so ("w1", "fetchUsername", "7") gives
   * "w1|fetchUsername|7"; unregisterRMCCommandSubscriber expects a key built this way.
   */
  public String generateRmcSubscriberKey(final String widgetID, final String subject, final String callId)
  {
    return widgetID + "|" + subject + "|" + callId;
  }

  private static boolean add(final Map map, final Object key, final ICommandSubscriber subscriber)
  {
    List list = (List) map.get(key);
    if(list == null)
    {
      list = new ArrayList();
      map.put(key, list);
    }
    if(!list.contains(subscriber))
    {
      list.add(subscriber);
    }
    // True whenever exactly one subscriber is listed after the call, so adding the sole subscriber
    // a second time also counts as first and its subscribe lines go out again.
    return list.size() == 1;
  }

  private static boolean remove(final Map map, final Object key, final ICommandSubscriber subscriber)
  {
    List list = (List) map.get(key);
    // Drops the map entry once its list empties, so the next add counts as first again; returns
    // true only for that emptying removal.
    if(list != null && list.remove(subscriber) && list.isEmpty())
    {
      map.remove(key);
      return true;
    }
    return false;
  }

  /**
   * The first subscriber of a class subscribes it on the TV.
   */
  public void registerCommandSubscriber(final ICommandSubscriber subscriber, final Class cls)
      throws InterruptedException
  {
    boolean first;
    synchronized (this)
    {
      first = add(classSubscribers, cls, subscriber);
    }
    // Publishing runs after the lock is released. For a class with no subscribe lines, such as
    // NavigationInputCommand, nothing is sent, but the subscriber still receives that class's
    // commands.
    if(first)
    {
      for(Iterator itr = CommandSchema.getInstance().getSubscribeStrings(cls).iterator(); itr.hasNext();)
      {
        publishCommand((String) itr.next());
      }
    }
  }

  /**
   * The last subscriber of a class leaving unsubscribes it on the TV.
   */
  public void unregisterCommandSubscriber(final ICommandSubscriber subscriber, final Class cls)
      throws InterruptedException
  {
    boolean last;
    synchronized (this)
    {
      last = remove(classSubscribers, cls, subscriber);
    }
    if(last)
    {
      for(Iterator itr = CommandSchema.getInstance().getUnsubscribeStrings(cls).iterator(); itr.hasNext();)
      {
        publishCommand((String) itr.next());
      }
    }
  }

  public synchronized void registerRMCCommandSubscriber(final String widgetID, final String subject,
      final String callId, final ICommandSubscriber subscriber)
  {
    add(rmcSubscribers, generateRmcSubscriberKey(widgetID, subject, callId), subscriber);
  }

  public synchronized void unregisterRMCCommandSubscriber(final String key, final ICommandSubscriber subscriber)
  {
    remove(rmcSubscribers, key, subscriber);
  }

  /**
   * Opens the line again if it is down, subscribing again to what is subscribed.
   */
  public void reestablishConnection() throws IOException, InterruptedException
  {
    Connection current;
    List classes;
    synchronized (this)
    {
      current = connection;
      classes = new ArrayList(classSubscribers.keySet());
    }
    // Nothing happens with no connection or with one already up. The subscribe lines go into the
    // inactive connection's pending list and establish sends them once the line is open; RMC
    // subscriptions have no such lines.
    if(current != null && !current.isActive())
    {
      for(Iterator itr = classes.iterator(); itr.hasNext();)
      {
        for(Iterator s = CommandSchema.getInstance().getSubscribeStrings((Class) itr.next()).iterator(); s.hasNext();)
        {
          current.write((String) s.next());
        }
      }
      current.establish();
    }
  }

  public void onDataAvailable(final String data) throws CommandParseException
  {
    // A CommandParseException from parsing propagates to the caller; a Connection logs it and
    // keeps reading.
    AbstractCommand command = CommandParser.parse(data);
    List subscribers;
    synchronized (this)
    {
      List list;
      if(command instanceof AbstractMethodCommand)
      {
        // Method commands are routed only by RMC key: RETURN|fetchUsername|w1|7|data|END reaches
        // the subscribers of "w1|fetchUsername|7", and class subscribers never see it.
        AbstractMethodCommand method = (AbstractMethodCommand) command;
        list = (List) rmcSubscribers.get(generateRmcSubscriberKey(method.getWidgetID(), method.getSubject(),
            method.getCallId()));
      }
      else
      {
        // Exact class match on getClass, so subscribers registered for a superclass receive
        // nothing.
        list = (List) classSubscribers.get(command.getClass());
      }
      subscribers = list == null ? new ArrayList() : new ArrayList(list);
    }
    if(subscribers.isEmpty())
    {
      Utilities.log("No subscriber for " + data);
    }
    for(Iterator itr = subscribers.iterator(); itr.hasNext();)
    {
      ((ICommandSubscriber) itr.next()).onCommandReceived(command);
    }
  }

  public void onConnectionClosed(final Connection closed)
  {
    List subscribers = new ArrayList();
    synchronized (this)
    {
      List lists = new ArrayList(classSubscribers.values());
      lists.addAll(rmcSubscribers.values());
      // Each subscriber is collected once even if it sits in several lists, so it gets a single
      // onConnectionLost call.
      for(Iterator itr = lists.iterator(); itr.hasNext();)
      {
        for(Iterator s = ((List) itr.next()).iterator(); s.hasNext();)
        {
          Object subscriber = s.next();
          if(!subscribers.contains(subscriber))
          {
            subscribers.add(subscriber);
          }
        }
      }
    }
    for(Iterator itr = subscribers.iterator(); itr.hasNext();)
    {
      ((ICommandSubscriber) itr.next()).onConnectionLost(closed);
    }
  }
}
