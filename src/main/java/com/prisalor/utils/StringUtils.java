package com.prisalor.utils;

import java.util.Locale;

import android.content.Context;

/**
 * Helpers for the texts of the player.
 */
public class StringUtils {

	/**
	 * Formats a time as m:ss, or h:mm:ss from one hour on.
	 * 
	 * @param context
	 *            the context of the caller.
	 * @param seconds
	 *            the time in whole seconds.
	 * @return the time text, for example 1:05 for 65.
	 */
	public static String makeTimeString(Context context, long seconds) {
		// Locale.US keeps the digits and separators the same on every device.
		if (seconds >= 3600) {
			// Minutes are taken within the hour: 3725 gives 1, 2 and 5, so 1:02:05.
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		// Below an hour the minutes are not padded: 3599 gives 59:59.
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
