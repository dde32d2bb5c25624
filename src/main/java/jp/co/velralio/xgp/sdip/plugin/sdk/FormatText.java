/*
 * Builds display text for a device while holding it within a line limit. getInstance picks a
 * location-specific subclass from the location code and falls back to FormatTextBase, which only
 * limits the line count. The one-argument append and addLine reject any string that contains a
 * character from PROHIBITED_CHARACTERS, then delegate to the abstract two-argument forms with
 * SPAN_TO_MULTIPLE_LINE.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import org.apache.commons.lang.StringUtils;

public abstract class FormatText {
	protected FormatText() {
	}

	public static FormatText getInstance(int max_columns_per_line, int max_line_count, String location)
			throws PluginException {
		// A negative line count becomes 9999 before any subclass is built, so no instance created
		// here receives a negative limit.
		if (max_line_count < 0) {
			max_line_count = 9999;
		}
		// equals is called on location, so a null location throws NullPointerException instead of
		// reaching the fallback branch.
		if (location.equals("F16")) {
			return new FormatTextF16(max_columns_per_line, max_line_count);
		} else if (location.equals("F12")) {
			return new FormatTextF12(max_columns_per_line, max_line_count);
		} else if (location.equals("RMF17W")) {
			return new FormatTextRMF17W(max_columns_per_line, max_line_count);
		} else if (location.equals("RMF13")) {
			return new FormatTextRMF13(max_columns_per_line, max_line_count);
		} else {
			// Common/Other Location
			return new FormatTextBase(max_line_count);
		}
	}

	public boolean append(String str) {
		if (isValidCharacters(str) == false) {
			return false;
		}
		// Delegates to the subclass form, passing SPAN_TO_MULTIPLE_LINE as the second argument.
		return append(str, SPAN_TO_MULTIPLE_LINE);
	}

	public abstract boolean append(String str, int max_line_count);

	public abstract boolean appendBreakLine();

	public boolean addLine(String str) {
		if (isValidCharacters(str) == false) {
			return false;
		}
		return addLine(str, SPAN_TO_MULTIPLE_LINE);
	}

	public abstract boolean addLine(String str, int max_line_count);

	public abstract int availableLines();

	public abstract String appendableString(String str);

	public abstract boolean fitsInOneLine(String str);

	public abstract String getText();

	public String toString() {
		return this.getText();
	}

	/**
	 * Returns true only when indexOfAny finds none of the prohibited characters, and indexOfAny
	 * also returns -1 for a null or empty string.
	 */
	boolean isValidCharacters(String sString) {
		if (StringUtils.indexOfAny(sString, PROHIBITED_CHARACTERS) == -1) {
			return true;
		} else {
			return false;
		}
	}

	final static char[] PROHIBITED_CHARACTERS = { '\n', '\t', '\b', '\f', '\r' };
	final static String BREAK_LINE = "\n";

	public final static int FAIL = 0;
	public final static int SPAN_TO_MULTIPLE_LINE = 1;
	public final static int TRUNCATE = 2;
}
