/*
 * Turns a short code into the TV's socket address: the code is read as a base-36 number, checked
 * to fit in 32 bits, and split into four address bytes, high byte first.
 */
package com.yahoo.connectedtv.ycommand;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Reads the code a TV shows for connecting by code: its IPv4 address written as one base-36
 * number (case ignored). The TV listens on port 8099.
 */
public class IPCodeResolver
{
  public static final int PORT = 8099;

  private final String code;

  public IPCodeResolver(final String code)
  {
    this.code = code;
  }

  /**
   * @return the TV's address, or null when the code is not one
   */
  public InetSocketAddress getAddress()
  {
    try
    {
      long ip = Long.parseLong(code.trim(), 36);
      // parseLong accepts a sign, so "-1" is refused here, as is any value above 0xFFFFFFFF.
      if(ip < 0 || ip > 0xFFFFFFFFL)
      {
        return null;
      }
      // 0xC0A80001 gives the bytes 192, 168, 0, 1; each cast keeps the low eight bits of the
      // shifted value.
      byte[] bytes = new byte[] { (byte) (ip >> 24), (byte) (ip >> 16), (byte) (ip >> 8), (byte) ip };
      return new InetSocketAddress(InetAddress.getByAddress(bytes), PORT);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    catch (UnknownHostException e)
    {
      return null;
    }
  }
}
