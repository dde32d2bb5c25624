package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * This class formats the text for visual indication of the device.
 * <p>
 * Instances are created through the method getInstance of the FormatText
 * class; this class is used for locations without a dedicated format class and
 * only limits the number of lines.
 */
public class FormatTextBase extends FormatText {
	protected FormatTextBase(int max_line_count) {
		text = new StringBuffer();
		this.max_line_count = max_line_count;
	}

	public boolean append(String str, int max_line_count) {
		// The mode argument is ignored here and no line limit is checked, so append always
		// succeeds for valid text.
		if (str == null || isValidCharacters(str) == false || text == null) {
			return false;
		}
		text.append(str);
		return true;
	}

	public boolean appendBreakLine() {
		// A break is refused once the line limit is used up, so the text never gets more lines
		// than max_line_count.
		if (text == null || availableLines() == 0
				|| text.toString().split(BREAK_LINE, -1).length >= max_line_count) {
			return false;
		}

		text.append(FormatText.BREAK_LINE);
		return true;
	}

	public boolean addLine(String str, int max_line_count) {
		if (str == null || isValidCharacters(str) == false || text == null || availableLines() == 0) {
			return false;
		}

		text.append(str);
		// No trailing break is added on the last allowed line, which keeps the split count from
		// going over the limit.
		if (availableLines() > 0) {
			text.append(FormatText.BREAK_LINE);
		}
		return true;
	}

	/**
	 * Lines are counted by splitting on line feeds, and split drops trailing empty strings. For
	 * example, with a limit of 3, "a\nb\n" splits into 2 parts and leaves 1 line, the same as
	 * "a\nb".
	 */
	public int availableLines() {
		if (text == null || text.length() == 0) {
			return max_line_count;
		}

		String sLine[] = text.toString().split(BREAK_LINE);
		if (sLine != null) {
			// This can go below zero, because append adds text without checking the limit.
			return max_line_count - sLine.length;
		}
		return max_line_count;
	}

	/**
	 * Without a column limit, the whole string is always appendable and always fits in one line.
	 */
	public String appendableString(String str) {
		return str;
	}

	public String getText() {
		if (text != null) {
			return text.toString();
		}
		return "";
	}

	public boolean fitsInOneLine(String str) {
		return true;
	}

	private StringBuffer text = null;
	private int max_line_count = 0;
}
