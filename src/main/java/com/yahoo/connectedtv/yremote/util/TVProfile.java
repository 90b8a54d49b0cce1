/*
 * Represents one TV the app can talk to, built from an mDNS event, a database row, a typed
 * address, or as a demo. It keeps the TV's address, instance id, authorization and availability.
 * Host lookups run in the background, so code that needs the address calls waitForResolution
 * first. validate() checks the TV on a SessionVerifyThread, save() and delete() sync it with
 * ConnectionDatabase, and loadAll() rebuilds saved profiles. Equality goes by address and instance
 * id, with a blank id matching any.
 */
package com.yahoo.connectedtv.yremote.util;

import android.database.Cursor;

import com.yahoo.connectedtv.ycommand.IPCodeResolver;
import com.yahoo.connectedtv.ycommand.Utilities;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A TV the user can connect to: its address and name ({@link #getAddress()} and {@link #getName()}) and the
 * instance id of the device ({@link #getInstanceId()}).
 */

public final class TVProfile implements Serializable {
  /**
   * Null until a resolved address is set; waitForResolution polls it.
   */
  InetSocketAddress address;
  private String name;
  private String instanceId;
  private boolean authorized;
  private ConnectionStatus availability;
  private boolean demo;
  /**
   * The address text as given, kept so save() can store it when resolution fails.
   */
  String ipAddress;
  /**
   * Long.MAX_VALUE marks a profile never saved, which isSaved() tests for.
   */
  private long dbId;

  /**
   * Transient, so the listener is not serialized with the profile.
   */
  private transient DataChangeListener statusListener;
  private Date lastConnected;

  /**
   * Creates a TVProfile instance using the host/port information in resolvedServiceInfo.
   *
   * @param resolvedServiceInfo Information about the host
   */
  public TVProfile(final javax.jmdns.ServiceEvent resolvedServiceInfo) {
    demo = false;
    dbId = Long.MAX_VALUE;
    name = resolvedServiceInfo.getInfo().getName();
    // Only the first host address is used; an event with none throws here.
    ipAddress = resolvedServiceInfo.getInfo().getHostAddresses()[0];
    resolveHost(resolvedServiceInfo.getInfo().getHostAddresses()[0],
            resolvedServiceInfo.getInfo().getPort());
  }

  /**
   * Constructs a profile using data from a previous cursor. This is used to restore profiles from the SQLite DB.
   *
   * @param profileCursor Cursor built from a data query.
   */
  private TVProfile(final Cursor profileCursor) {
    demo = false;
    name = profileCursor.getString(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_NAME));
    ipAddress = profileCursor.getString(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_IP_ADDRESS));

    // Set the address
    int port = profileCursor.getInt(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_PORT));
    resolveHost(ipAddress, port);
    Utilities.log("Last Connected: " +
            profileCursor.getString(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_LAST_CONNECTED)));
    // Stored as epoch seconds text; multiplying by 1000 gives the milliseconds Date expects, e.g.
    // 1500 becomes 1500000.
    lastConnected = new Date(Long.parseLong(profileCursor
            .getString(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_LAST_CONNECTED))) * 1000);
    instanceId = profileCursor.getString(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_INSTANCE_ID));
    dbId = profileCursor.getLong(profileCursor.getColumnIndex(ConnectionDatabaseHelper.KEY_DB_ID));
  }

  /**
   * Constructs a demo profile that points at localhost.
   *
   * @param name name of the demo profile
   */
  public TVProfile(final String name) {
    demo = true;
    dbId = Long.MAX_VALUE;
    this.name = name;
    lastConnected = new Date(0);
    instanceId = "demo";
    authorized = true;
    availability = ConnectionStatus.AVAILABLE;
    ipAddress = "127.0.0.1";
    // Goes through the same background lookup as any host, on the default port.
    resolveHost("localhost", IPCodeResolver.PORT);
  }

  /**
   * Constructs a profile from an ip address and name.
   *
   * @param ip   {@link String} - The ip address of the TV
   * @param port int - The port number to contact
   * @param name {@link String} - The name of this profile.
   */
  public TVProfile(final String ip, final int port, final String name) {
    dbId = Long.MAX_VALUE;
    demo = false;
    this.name = name;
    ipAddress = ip;
    resolveHost(ip, port);
  }

  public TVProfile(final InetSocketAddress address, final String nameOption) {
    dbId = Long.MAX_VALUE;
    demo = false;
    this.name = nameOption;
    this.address = address;
    // The address comes in already built, so no background lookup is started.
    ipAddress = address.getAddress().getHostAddress();
  }

  /**
   * Reads every saved row, newest connection first, into profiles. It closes both the cursor and
   * the database, so the ConnectionDatabase passed in must not be used afterwards.
   */
  public static List loadAll(final ConnectionDatabase database) {
    Cursor allProfiles = database.queryAll();
    // On an empty table the cursor is then after the last row, so the loop never runs and the list
    // is empty.
    allProfiles.moveToFirst();
    final List profiles = new ArrayList(allProfiles.getCount());
    while (!allProfiles.isAfterLast()) {
      profiles.add(new TVProfile(allProfiles));
      allProfiles.moveToNext();
    }
    allProfiles.close();
    database.close();
    return profiles;
  }

  // Resolves the host into an InetSocketAddress in the background
  private void resolveHost(final String ip, final int port) {
    // Returns before the lookup finishes; callers that need the address poll with
    // waitForResolution.
    new ResolveAddressTask(this).execute(new String[] {ip, Integer.toString(port)});
  }

  public final void validate() {
    Utilities.log("Trying to validate " + this);
    if (!demo && availability == null || !availability.equals(ConnectionStatus.IN_PROGRESS)) {
      final SessionVerifyThread verifier = new SessionVerifyThread(this, new StatusListener(this));
      // Set before the thread starts, so a second call while this check runs starts no new one.
      availability = ConnectionStatus.IN_PROGRESS;
      verifier.start();
    }
  }

  /**
   * Saves this device to the local SQLite database.
   *
   * @param database {@link ConnectionDatabase} instance to use for save.
   */
  public final void save(final ConnectionDatabase database,
                         final boolean useCurrentTimeForLastConnected) {

    // The stored row is found by row id when dbId is above -1, otherwise by instance id.
    Cursor existing = null;

    if (dbId > -1) {
      existing = database.findById(dbId);
    } else {
      existing = database.findByInstanceId(instanceId);
    }

    try {
      // Waits at most about a second; an address still null or unresolved falls back to the typed
      // IP text.
      waitForResolution();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    String addressToUse;
    if (address == null || address.isUnresolved()) {
      addressToUse = ipAddress;
    } else {
      Utilities.log("Address is resolved, saving that.");
      // get() blocks until the lookup task returns; if it is interrupted or fails, the IP text is
      // saved instead.
      final HostNameLookupTask task = new HostNameLookupTask(this);
      try {
        addressToUse = (String) task.execute(new InetSocketAddress[] {address}).get();
      } catch (InterruptedException e) {
        e.printStackTrace();
        addressToUse = ipAddress;
      } catch (ExecutionException e) {
        e.printStackTrace();
        addressToUse = ipAddress;
      }
    }
    // With no address object, the stored port falls back to IPCodeResolver.PORT.
    int port = IPCodeResolver.PORT;
    if (address != null) {
      port = address.getPort();
    }
    String lastConnected;
    if (useCurrentTimeForLastConnected) {

      // Epoch seconds, matching the times-1000 conversion when rows are read back.
      lastConnected = Long.toString(System.currentTimeMillis() / 1000);
    } else {
      // Reuses the profile's time, so lastConnected must be set, as it is for demo and
      // database-loaded profiles.
      lastConnected = Long.toString(this.lastConnected.getTime() / 1000);
    }
    // A saved profile is updated in place; one with dbId still Long.MAX_VALUE is inserted instead.
    if (dbId != Long.MAX_VALUE) {
      if (existing.getCount() > 0) {
        // Adopts the id of the row the lookup found.
        dbId = existing.getLong(existing.getColumnIndex(ConnectionDatabaseHelper.KEY_DB_ID));
      }

      database.updateConnection(dbId, name, instanceId, addressToUse,
              port, lastConnected);
    } else {
      // The returned row id makes isSaved() true; it is -1 if the insert is rejected.
      dbId = database.insertConnection(name, instanceId,
              addressToUse, port,
              lastConnected);
    }


    // The lookup cursor is closed only after the update or insert.
    existing.close();
  }


  public final void setStatusListener(final DataChangeListener listener) {
    statusListener = listener;
  }

  public final void setAvailability(final ConnectionStatus availability) {
    this.availability = availability;
    // Notifies on every change, so a status listener must be set first; setAvailabilitySilently
    // skips this.
    statusListener.onDataChanged();
  }

  public final void setName(final String name) {
    this.name = name;
  }

  public final void setAddress(final String ip, final int port) {
    ipAddress = ip;
    // Cleared so waitForResolution waits for the new host instead of returning the old address.
    address = null;
    resolveHost(ip, port);
  }

  public final void setResolvedAddress(final InetSocketAddress rawAddress) {
    address = rawAddress;
  }

  public final void setAuthorized(final boolean authorized) {
    this.authorized = authorized;
  }

  public final boolean delete(final ConnectionDatabase database) {
    boolean deleted = false;
    // A profile never saved still has dbId Long.MAX_VALUE and is only logged; otherwise the row
    // must exist to be deleted.
    if (dbId > -1) {
      Cursor existing = database.findById(dbId);
      if (dbId == Long.MAX_VALUE || existing.getCount() <= 0) {
        Utilities.log("No device in db with id of " + dbId);
      } else {
        deleted = database.deleteById(dbId);
      }
      existing.close();
    } else {
      Utilities.log("Device not in DB! " + this);
    }
    return deleted;
  }

  /**
   * Polls every 100 ms for about one second, then returns even if the address is still null or
   * unresolved, so callers must check it themselves.
   */
  public final void waitForResolution() throws InterruptedException {
    long now = new Date().getTime();
    while (address == null || address.isUnresolved()) {
      long dateNow = new Date().getTime();
      if (dateNow - now > 1000) {
        Utilities.log("Waited too long for address to be resolved, letting it fail");
        break;
      }
      Utilities.log("Waiting for address to be resolved");
      Thread.sleep(100);
    }
  }

  /**
   * Same as setAvailability but without notifying the status listener.
   */
  public final void setAvailabilitySilently(final ConnectionStatus availability) {
    this.availability = availability;
  }

  public final void setInstanceId(final String instanceId) {
    this.instanceId = instanceId;
  }

  public final boolean isSaved() {
    return dbId != Long.MAX_VALUE;
  }

  public final InetSocketAddress getAddress() {
    return address;
  }

  public final boolean isAuthorized() {
    return authorized;
  }

  /**
   * True for the demo profile and for a profile granted a session: authorized and AVAILABLE.
   */
  public final boolean isConnected() {
    return authorized && availability == ConnectionStatus.AVAILABLE;
  }

  public final ConnectionStatus getAvailability() {
    return availability;
  }

  public final String getName() {
    return name;
  }

  public final String getInstanceId() {
    return instanceId;
  }

  public final boolean isDemo() {
    return demo;
  }

  public final String getIpAddress() {
    return ipAddress;
  }


  @Override
  public final boolean equals(final Object o) {
    boolean result;
    if (this == o) {
      result = true;
    } else if (o == null || getClass() != o.getClass()) {
      result = false;
    } else {
      TVProfile that = (TVProfile) o;
      // With no address object the IP text is compared; otherwise the socket addresses are
      // compared.
      if (address == null ? !(ipAddress == null ? that.ipAddress == null : ipAddress.equals(that.ipAddress)) : !(address != null
              ? address.equals(that.address) : that.address == null)) {
        result = false;
      } else {
        // Instance ids must match only when both are non-blank; a null or blank id on either side
        // matches any, e.g. abc equals a blank id but not xyz.
        result = !((instanceId != null && !instanceId.trim().equals(""))
                && (that.instanceId != null && !that.instanceId.trim().equals("")) && !instanceId.equals(that
                .instanceId));
      }
    }
    return result;
  }

  @Override
  public final int hashCode() {
    // The instance id is left out: equals treats a blank one as matching any other.
    int result = address != null ? address.hashCode() : 0;
    return result;
  }

  @Override
  public final String toString() {
    // Shows whether the lookup finished beside the address, so logs reveal a profile still waiting
    // on resolution.
    return "TVProfile{"
            + "name='" + name + '\''
            + ", address=" + address
            + ", address Resolved?=" + (address != null && !address.isUnresolved())
            + ", rawAddress=" + address
            + ", isDemoProfile=" + demo
            + ", availability=" + availability
            + ", authorized=" + authorized
            + ", dbID=" + dbId
            + '}';
  }
}
