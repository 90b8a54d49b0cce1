/*
 * Receives the result of one session check of a TV: accepted, refused instance id, or no usable
 * connection.
 */
package com.yahoo.connectedtv.yremote.util;

public interface ProfileListener {
  void onValidated(TVProfile profile);

  void onInvalidInstance(TVProfile profile);

  void onConnectionFailed(TVProfile profile);
}
