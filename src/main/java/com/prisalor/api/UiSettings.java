package com.prisalor.api;

/**
 * The colours that a hosting screen gives the mini player bar.
 */
public class UiSettings {

	/**
	 * A colour int as getColor returns it, kept exactly as given.
	 */
	private final int buttonBgColor;

	/**
	 * @param buttonBgColor
	 *            the colour of the bar's buttons, song line and time.
	 */
	public UiSettings(int buttonBgColor) {
		this.buttonBgColor = buttonBgColor;
	}

	public int getButtonBgColor() {
		return buttonBgColor;
	}
}
