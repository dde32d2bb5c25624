package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * Replacement to escape character.<br>
 * 
 * 
 */
final class XmlEscaper {

	/**
	 * Escape string for XML value.
	 * 
	 * @param value
	 *            value to escape
	 * @param quot
	 *            OutPut quot mark
	 * @return the value after escaped
	 */
	public static String escapeXmlValue(final String value, final boolean quot) {
		String escaped;

		escaped = value;
		// "&" must be replaced first, or the ampersands of the later entities would be escaped
		// again.
		escaped = XmlEscaper.replaceAll(escaped, "&", "&amp;");
		escaped = XmlEscaper.replaceAll(escaped, "\"", "&quot;");
		escaped = XmlEscaper.replaceAll(escaped, "<", "&lt;");
		escaped = XmlEscaper.replaceAll(escaped, ">", "&gt;");
		escaped = XmlEscaper.replaceAll(escaped, "'", "&apos;");

		if (quot) {
			return "\"" + escaped + "\"";
		}

		return escaped;
	}


	/**
	 * Replaces every literal occurrence of src without regex; an empty src would never advance and
	 * would loop forever.
	 */
	private static String replaceAll(final String base, final String src,
			final String dst) {
		StringBuffer sbuf = new StringBuffer();

		int lastpos = 0;
		int pos;
		int srclen = src.length();

		while (-1 != (pos = base.indexOf(src, lastpos))) {
			sbuf.append(base.substring(lastpos, pos));
			sbuf.append(dst);

			lastpos = pos + srclen;
		}

		sbuf.append(base.substring(lastpos));

		return sbuf.toString();
	}
}
