/*
 * Stateless helpers shared by the tracker and its buffers.
 */
package com.yahoo.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Collection;
import java.util.Properties;

public final class Utils {

	/**
	 * A present but non-numeric value throws NumberFormatException; only a missing key yields
	 * defval.
	 */
	public static int getIntProperty(String key, Properties props, int defval) {
		String val = props.getProperty(key);
		if (val != null)
			return Integer.parseInt(val);
		else
			return defval;
	}

	public static String getVersionName(Context context) {
	    try {
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return pinfo.versionName;
	    } catch (Exception e) {
          e.printStackTrace();
          return null;
	    }
	}

	/**
	 * Appends each element's toString with delim between them and none after the last, so [3, 7,
	 * 9] with ',' gives "3,7,9".
	 */
	public static String join(Collection s, char delim) {
		StringBuilder builder = new StringBuilder("");
		int i = 0;
		int elems = s.size();
		for (Object str : s) {
			builder.append(str.toString());
			if (i + 1 < elems) {
				builder.append(delim);
			}
			i++;
		}
		return builder.toString();
	}

	/**
	 * Keys of up to 8 characters pass; null or longer keys fail.
	 */
	protected static boolean isValidKey(String key) {
		if (key == null || key.length() > 8)
			return false;
		return true;
	}

	/**
	 * Any exception, including on null input, gives false, so "12" passes but "1.5" fails.
	 */
	public static boolean isInteger(String input)  {
		try {
			Integer.parseInt(input);
			return true;
		}  
		catch(Exception e) {
			return false;
		}
	}
}
