/*
 * Maps profile validation callbacks onto the owner's authorization and availability; the profile
 * argument is ignored in favor of owner.
 */
package com.yahoo.connectedtv.yremote.util;

final class StatusListener implements ProfileListener {

	final TVProfile owner;
	
	StatusListener(final TVProfile owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onValidated(final TVProfile profile) {
		owner.setAuthorized(true);
		owner.setAvailability(ConnectionStatus.AVAILABLE);
	}

	@Override
	public final void onInvalidInstance(final TVProfile profile) {
		// Clears the instance id and authorization before marking the status.
		owner.setInstanceId(null);
		owner.setAuthorized(false);
		owner.setAvailability(ConnectionStatus.INVALID_INSTANCEID);
	}
	
	@Override
	public final void onConnectionFailed(final TVProfile profile) {
		// Changes only availability; authorization and instance id keep their prior values.
		owner.setAvailability(ConnectionStatus.NOT_AVAILABLE);
	}	

}
