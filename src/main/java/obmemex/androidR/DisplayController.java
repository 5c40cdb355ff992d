/*
 * Holds app-wide display state in static fields: the screen size taken from an Activity, and a
 * font size index synced with the stored FONT_SIZE_INDEX setting. The index selects the same slot
 * from the CSS name, ECG CSS name, font size and padding arrays, so it must stay within 0 to 2,
 * matching the USE_*_FONT constants. Every static getter and setup method reflects whichever index
 * was last loaded. Screen height stays 0 until setDisplayProperties runs, so the height-scaled
 * paddings are 0 before that.
 */
package obmemex.androidR;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class DisplayController  {

	public static final int USE_SMALL_FONT = 0;
	public static final int USE_MEDIUM_FONT = 1;
	public static final int USE_LARGE_FONT = 2;
		
	private final static String[] STR_FONT_CSS_SELECTION_ARRAY = {"css_small.css",
																"css_medium.css",
																"css_large.css"};
	private final static String[] STR_FONT_ECG_CSS_SELECTION_ARRAY = {"css_small_ecg.css",
																		"css_medium_ecg.css",
																		"css_large_ecg.css"};		
	/**
	 * Text sizes rise with the index while paddings shrink (14 with 12, 16 with 10, 18 with 8), so
	 * larger text gets tighter rows.
	 */
	private final static int[] INT_FONT_SIZE_ARRAY = {14,16,18};
	private final static int[] INT_PAD_SIZE_ARRAY = {12,10,8};
	
	
	private static int intScreenHeight = 0;
	private static int intScreenWidth = 0;
	/**
	 * Starts at 1 (medium); this is the value written as the default when no setting is stored
	 * yet.
	 */
	private static int intFontSizeIndex = 1;
	
	/**
	 * Records the pixel size of the Activity's default display, then syncs the font index with the
	 * stored setting the same way getFontSizeIndex does.
	 */
	public void setDisplayProperties(Activity a) {
		DisplayMetrics metrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		intScreenHeight = metrics.heightPixels;
		intScreenWidth = metrics.widthPixels;
	
		Properties p = new Properties();
		String pVal = null;
		
		/* Load setting for FONT_SIZE_INDEX, storing the default if absent */
		pVal = p.get("FONT_SIZE_INDEX");
		if (pVal == null) {
			p.set("FONT_SIZE_INDEX",((Integer)intFontSizeIndex).toString());
		}
		else {
			// Integer.valueOf throws NumberFormatException if the stored value is not a number.
			intFontSizeIndex = Integer.valueOf(pVal);
		}		
	}
	
	/**
	 * Font Size Information
	 */
	
	public void getFontSizeIndex() {
		Properties p = new Properties();
		String pVal = null;
		
		/* Load setting for FONT_SIZE_INDEX, storing the default if absent */
		pVal = p.get("FONT_SIZE_INDEX");
		if (pVal == null) {
			p.set("FONT_SIZE_INDEX",((Integer)intFontSizeIndex).toString());
		}
		else {
			intFontSizeIndex = Integer.valueOf(pVal);
		}		
	}
	
	
	
	public static String getCssFileName() {
		// At index 1 this gives "css_medium.css?1"; the ECG name below gets no suffix.
		return STR_FONT_CSS_SELECTION_ARRAY[intFontSizeIndex] + "?1";
	}
	
	public static String getECGCssFileName() {
		return STR_FONT_ECG_CSS_SELECTION_ARRAY[intFontSizeIndex];
	}
	
	/**
	 * Handheld size information
	 */
	public static int getScreenHeight() {
		return intScreenHeight;
	}
	public static int getScreenWidth() {
		return intScreenWidth;		
	}
	
	/**
	 * Display Controller static methods
	 */
	public static int getFontSizeByIndex(int indexLevel) {
		return INT_FONT_SIZE_ARRAY[indexLevel];
	}
	
	public static int getFontSize() {
		return INT_FONT_SIZE_ARRAY[intFontSizeIndex];
	}
	
	public static void setupListItem(TextView tv) {
		tv.setPadding(10, INT_PAD_SIZE_ARRAY[intFontSizeIndex],
				10, INT_PAD_SIZE_ARRAY[intFontSizeIndex]);
		tv.setTextSize(INT_FONT_SIZE_ARRAY[intFontSizeIndex]);
	}

	/**
	 * Setup list TABLE OF CONTENTS
	 */
	public static void setupListTocItem(TextView tv) {
		// Scales the pad against a 480-pixel-tall baseline: at index 1 on a 960-pixel screen, 10 *
		// (960 / 480) = 20, and Math.round rounds to the nearest pixel.
		double intPadSize = (float)INT_PAD_SIZE_ARRAY[intFontSizeIndex];
		double intAddSize = (float)intScreenHeight;
		int intPad = (int)Math.round(intPadSize * (intAddSize / 480.0));		
		tv.setPadding(10, intPad, 10, intPad);
		tv.setTextSize(INT_FONT_SIZE_ARRAY[intFontSizeIndex]);
	}
	
	/**
	 * Setup list Break item
	 */
	public static void setupListBreakItem(TextView tv) {
		// A fixed base of 25 is scaled the same way, e.g. 25 * (800 / 480) = 41.67, rounded to 42;
		// the text size is left unchanged.
		double intPadSize = (float)25;
		double intAddSize = (float)intScreenHeight;
		int intPad = (int)Math.round(intPadSize * (intAddSize / 480.0));		
		tv.setPadding(10, intPad, 10, intPad);
	}
	
	public static void setupTextItem(TextView tv) {
		tv.setTextSize(INT_FONT_SIZE_ARRAY[intFontSizeIndex]);
	}
	
	
	
}
