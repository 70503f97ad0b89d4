package com.prisalor.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Helpers for the views of the player.
 */
public class CommonUtils {

	/**
	 * Paints the drawable's visible pixels with the given colour, keeping its shape. A transparent
	 * colour leaves the drawable as it is.
	 * 
	 * @param color
	 *            the new colour.
	 * @param drawable
	 *            the drawable to recolour.
	 */
	public static void overrideImageColor(int color, Drawable drawable) {
		// SRC_ATOP keeps the drawable's alpha and takes the colour from the filter; colour 0 has
		// no alpha, so the image shows through.
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
