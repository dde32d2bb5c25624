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
		String s1;

		s1 = value;
		// "&" must be replaced first, or the ampersands of the later entities would be escaped
		// again.
		s1 = XmlEscaper.replaceAll(s1, "&", "&amp;");
		s1 = XmlEscaper.replaceAll(s1, "\"", "&quot;");
		s1 = XmlEscaper.replaceAll(s1, "<", "&lt;");
		s1 = XmlEscaper.replaceAll(s1, ">", "&gt;");
		s1 = XmlEscaper.replaceAll(s1, "'", "&apos;");

		if (quot) {
			return "\"" + s1 + "\"";
		}

		return s1;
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
