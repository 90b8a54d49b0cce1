package com.yahoo.connectedtv.yremote.util;

/**
 * Forwards profile status changes to the adapter, which refreshes on the UI thread.
 */
final class AdapterRefresher implements DataChangeListener {
	final ConnectionListAdapter adapter;

	AdapterRefresher(final ConnectionListAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * This gets called when the underlying data for the {@link TVProfile} is potentially changing.
	 */
	@Override
	public final void onDataChanged() {
	    this.adapter.notifyDataSetChanged();
	}
}
