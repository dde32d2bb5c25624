package jp.co.velralio.xgp.common.sdh;

import java.util.HashMap;
import java.util.Map;

/**
 * ファイルの属性情報を表すクラス
 */
public class FileWrapper {
	/**
	 * コンストラクタ
	 * @param filePath ファイルパス
	 * @param renditionType レンディションタイプ
	 * @param isInsideOfWorkarea ワークエリア内フラグ
	 */
	public FileWrapper( String filePath, String renditionType, boolean isInsideOfWorkarea ) {
		// The path, rendition type and flag are fixed here; only the properties can change
		// afterwards.
		_filePath = filePath;
		_renditionType = renditionType;
		_isInsideOfWorkarea = isInsideOfWorkarea;
	}

	/**
	 * ファイルのパスを取得する
	 * @return ファイルパス
	 */
	public String getFilePath() {
		return _filePath;
	}

	/**
	 * ファイルのレンディションタイプを取得する
	 * @return レンディションタイプ
	 */
	public String getRenditionType() {
		return _renditionType;
	}

	/**
	 * ワークエリア内のファイルであるかを返します
	 * @return ワークエリア内ファイルの場合はtrue
	 */
	public boolean isInsideOfWorkarea() {
		return _isInsideOfWorkarea;
	}

	/**
	 * ファイルに紐づく属性情報を返す。
	 * @return ファイルに紐づく属性情報マップ
	 */
	public Map getProperties() {
		// Null until the first addProperty call, so callers must handle a null map.
		return _properties;
	}

	/**
	 * ファイルに属性情報を追加する。
	 * @param name 属性名
	 * @param value 属性値
	 */
	public void addProperty( String name, String value ) {
		// The map is created lazily on first use.
		if ( _properties == null ) {
			_properties = new HashMap();
		}
		Property property = new Property();
		property.setPropName( name );
		property.addPropValue( value );
		// Properties are keyed by name, so adding a name again replaces the earlier property and
		// its values rather than appending a value.
		_properties.put( name, property );
	}

	/** ファイルパス */
	private final String _filePath;
	/** レンディションタイプ */
	private final String _renditionType;
	/** ワークエリア内フラグ */
	private final boolean _isInsideOfWorkarea;
	/** ファイルに存在する属性情報マップ*/
	private Map _properties = null;
}
