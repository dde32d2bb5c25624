package jp.co.velralio.xgp.sdip.plugin.common;

import java.io.InputStream;

/**
 * A base interface for composing UI.
 * UI構成に必要な情報をまとめたクラスのインターフェース
 */
public interface UIData {
	/**
	 * Getter for the InputStream for obtain UI XML.
	 * 
	 * @return UI XMLを取得するためのInputStream
	 */
	public InputStream getUIXML();

	/**
	 * Getter for UI's parameters that will be used for displaying.
	 * UIが表示に利用するパラメータを返す
	 * 
	 * @return UIが表示に利用するパラメータ
	 */
	public ParameterData getParameters();
}
