/*
 * Copies the name, host addresses and port of a resolved mDNS service into a value with
 * field-based equality and hashing.
 */
package com.yahoo.connectedtv.yremote.util;

import java.util.Arrays;

public final class ServiceSnapshot {
  public String name;
  public int port;
  public String[] addresses;

  public ServiceSnapshot(javax.jmdns.ServiceEvent event) {
    name = event.getInfo().getName();
    addresses = event.getInfo().getHostAddresses();
    port = event.getInfo().getPort();
  }

  @Override
  public final boolean equals(final Object o) {
    boolean result;
    if (this == o) {
      result = true;
    } else if (o == null || getClass() != o.getClass()) {
      result = false;
    } else {

      ServiceSnapshot that = (ServiceSnapshot) o;

      if (port != that.port) {
        result = false;
      } else if (!Arrays.equals(addresses, that.addresses)) {
        result = false;
      } else if (name != null ? !name.equals(that.name) : that.name != null) {
        result = false;
      } else {
        result = true;
      }
    }
    return result;
  }

  @Override
  public final int hashCode() {
    // Uses the same fields as equals, combined by multiplying by 31, so equal snapshots hash
    // alike.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (addresses != null ? Arrays.hashCode(addresses) : 0);
    result = 31 * result + port;
    return result;
  }
}
