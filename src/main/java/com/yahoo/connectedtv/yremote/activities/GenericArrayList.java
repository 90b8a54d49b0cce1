/*
 * A plain ArrayList subtype that adds nothing beyond the default constructor.
 */
package com.yahoo.connectedtv.yremote.activities;

import java.util.ArrayList;

final class GenericArrayList<T> extends ArrayList<T> {

	GenericArrayList() {
		super();
	}
}
