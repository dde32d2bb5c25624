/*
 * Passes the font name rmf13 and the line limits unchanged to FormatTextRMFBase.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

public class FormatTextRMF13 extends FormatTextRMFBase {
	String getFontName(){
		return "rmf13";
	}

	public FormatTextRMF13(int max_pixel_per_line, int max_line_count) throws PluginException {
		super(max_pixel_per_line,max_line_count);
	}
}
