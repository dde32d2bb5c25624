package jp.co.velralio.xgp.sdip.apl.screen;

import java.util.List;
import java.util.Map;

/**
 * メタデータ_リストのmetadataタグの各属性をもつクラスです。
 * 
 */
public class Metadata {
	/** ドキュメント名を表わすキー */
	public static final String DOC_NAME = "name";
	/** Metadata各属性値 */
	private PropertiesData propertyData;

	/**
	 * 配置が必須のproperties_data_のリスト、暗号の対象のproperties_data_のリストが定義されていないMetadataインスタンスを生成します。
	 * 
	 * @param imagePath
	 *            任意のパラメータ設定
	 */
	public Metadata(Map imagePath) {
		// With no required or encrypted property lists, both are passed as null.
		this(imagePath, null, null);
	}

	/**
	 * Metadataインスタンスを生成します。
	 * 
	 * @param imagePath
	 *            任意のパラメータ設定
	 * @param requiredProperties
	 *            配置が必須のproperties_data_のリスト
	 * @param encryptProperties
	 *            暗号の対象のproperties_data_のリスト
	 */
	public Metadata(Map imagePath, List requiredProperties,
			List encryptProperties) {
		propertyData = new PropertiesData(imagePath, requiredProperties,
				encryptProperties);
	}

	/**
	 * PropertiesDataインスタンスを返します。
	 * 
	 * @return propertiesData PropertiesDataインスタンス
	 */
	public PropertiesData getPropertyData() {
		return propertyData;
	}

	/**
	 * このインスタンスが開放される時に呼び出されます。
	 */
	protected void finalize() {
		propertyData = null;
	}
}
