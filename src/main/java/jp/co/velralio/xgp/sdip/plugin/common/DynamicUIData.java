package jp.co.velralio.xgp.sdip.plugin.common;

import java.io.InputStream;

/**
 * DynamicUIを構成するにあたり必要な情報がまとまったクラス
 */
public class DynamicUIData implements UIData {

	//XML格納領域
    InputStream ui_XML_stream = null;
    //パラメータ格納領域
    ParameterData parameter_data = null;
	
	/**
	 * Getter for the InputStream for obtain UI XML.
	 * 
	 * @return UI XMLを取得するためのInputStream
	 */
	public InputStream getUIXML(){
		// The stream is returned as stored, so a caller that reads it consumes the same stream for
		// every later caller. It is null until setUIXML is called.
		return ui_XML_stream;
	}
	
	/**
	 * Return UI's parameters that will be used for displaying.
	 * UIが表示に利用するパラメータを返す
	 * 
	 * @return UI's parameters that will be used for displaying
     *         UIが表示に利用するパラメータ
	 */
	public ParameterData getParameters(){
		// Null until setParameterData is called; callers must handle a missing parameter set.
		return parameter_data;
	}
	
	/**
	 * Setter of the InputStream for obtain UI XML.
	 *
     * @param ui_xml
     * 		<span lang="ja">UI XMLを取得するためのInputStream</span>
     * 		<span lang="en">InputStream that obtains UI XML</span>
	 */
	public void setUIXML(InputStream ui_xml) {
		// Only the reference is kept, and nothing here opens or closes the stream.
		this.ui_XML_stream = ui_xml;
	}
	/**
     * Set UI's parameter that will be used for displaying.
     * UIが表示に利用するパラメータをセットする
     *
     * @param parameter_data
	 * <span lang="ja">表示に必要なパラメータ一式群をセットする</span>
	 * <span lang="en">The parameters needed for display are set</span>
	 */

	public void setParameterData(ParameterData parameter_data) {
		this.parameter_data = parameter_data;
	}
}
