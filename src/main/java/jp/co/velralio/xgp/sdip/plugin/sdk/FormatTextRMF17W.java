/*
 * Passes the font name rmf17w and the line limits unchanged to FormatTextRMFBase.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

public class FormatTextRMF17W extends FormatTextRMFBase {
	String getFontName(){
		return "rmf17w";
	}

	public FormatTextRMF17W(int max_pixel_per_line, int max_line_count) throws PluginException {
		super(max_pixel_per_line,max_line_count);
	}
}
