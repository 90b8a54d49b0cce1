/*
 * Checks that IPCodeResolver turns a short code into a loopback or broadcast IPv4 address on port
 * 8099, and returns null when the code is out of range or negative.
 */
package com.yahoo.connectedtv.ycommand;

import static org.junit.Assert.*;

import org.junit.Test;

import java.net.InetSocketAddress;

public class IPCodeResolverTest {
  @Test
  public void aCodeIsAnIpv4AddressAsOneBase36NumberOnPort8099() {
    // Surrounding spaces and an upper-case letter in the code are accepted.
    assertEquals(new InetSocketAddress("127.0.0.1", 8099), new IPCodeResolver(" Z8kflt ").getAddress());
    assertEquals(new InetSocketAddress("255.255.255.255", 8099), new IPCodeResolver("1z141z3").getAddress());
    assertNull(new IPCodeResolver("1z141z4").getAddress());
    assertNull(new IPCodeResolver("-1").getAddress());
  }
}
