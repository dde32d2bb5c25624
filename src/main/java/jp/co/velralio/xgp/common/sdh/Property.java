package jp.co.velralio.xgp.common.sdh;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性クラス
 */
public class Property {
	/**
	 * コンストラクタ
	 */
	public Property() {}

	/**
	 * コンストラクタ
	 * @param name 属性名
	 * @param list 属性値リスト
	 */
	public Property( String name, List list ) {
		// Both setters reject null, so a Property built this way always has a name and a value
		// list.
		this();
		setPropName( name );
		setPropValueList( list );
	}

	/**
	 * 属性名を取得する。
	 * @return 属性名
	 */
	public String getPropName() {
		return _propName;
	}

	/**
	 * 属性値を取得する。
	 * @param index 属性値が属性にあるときの位置
	 * @return 属性値
	 */
	public String getPropValue( int index ) {
		// Throws IndexOutOfBoundsException when the index is outside the value list.
		return (String)_propValue.get( index );
	}

	/**
	 * 属性値のリストを取得する
	 * @return 属性値リスト
	 */
	public List getPropValueList() {
		// The stored list itself is returned, so changes to it alter this property.
		return _propValue;
	}

	/**
	 * 属性名を設定する
	 * @param name 属性名
	 */
	public void setPropName( String name ) {
		if ( name == null ) throw new RuntimeException( "propName must be not null" );
		_propName = name;
	}

	/**
	 * 属性値リストを設定します。
	 * @param list 属性値リスト
	 */
	public void setPropValueList( List list ) {
		if ( list == null ) throw new RuntimeException( "propValueList can not be null" );
		// The given list is kept as is, not copied; later changes by the caller are seen here.
		_propValue = list;
	}

	/**
	 * 属性値を追加します。
	 * @param value 属性値
	 */
	public void addPropValue( String value ) {
		if ( value == null ) throw new RuntimeException( "propValue can not be null" );
		// Values accumulate in insertion order, and duplicates are kept.
		_propValue.add( value );
	}

	/** 属性名 */
	private String _propName;
	/** 属性値のリスト */
	private List _propValue = new ArrayList();
}
