/*
 * Holds a theme's colours as ints in public fields; ThemeXMLParser fills them from hexadecimal
 * text and leaves missing ones at 0.
 */
package com.talvenia.demo.android.theme;

public class Theme {
	public enum Type {
		LIGHT, DARK;
	}

	public int commonColor;
	public int pointerColor;
	public int defaultRangeColor;
	public int lowRangeColor;
	public int mediumRangeColor;
	public int hightRangeColor;
	public int indicatorColor;
	public int backgroundColor;
	public int digitalValueColor;
	public int digitalUnitColor;
	public int digitalBgColor;

}
