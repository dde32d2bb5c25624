/*
 * Holds the files of one section, treating rendition type as the key. Lookup, replacement and
 * deletion all scan the set and compare types through equalsRenditionType, which ignores case and
 * treats two null types as equal. As long as files enter only through addFile, the section keeps
 * at most one file per type.
 */
package jp.co.velralio.xgp.common.sdh;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * セクションクラス
 */
public class Section {
	/**
	 * セクションに含まれるレンディションのタイプを返す。
	 * @return レンディションタイプのSet
	 */
	public Set getContainsRenditionTypes() {
		// The type set is rebuilt on each call from the files currently held.
		Set renditionTypes = new HashSet();
		for ( Iterator itr = _renditions.iterator(); itr.hasNext(); ) {
			FileWrapper file = (FileWrapper)itr.next();
			renditionTypes.add( file.getRenditionType() );
		}
		return renditionTypes;
	}

	/**
	 * セクションに当該タイプのレンディションが含まれているかどうかを返す。
	 * @param renditionType レンディションタイプ
	 * @return 含まれる場合はtrue、含まれない場合はfalseを返す。
	 */
	public boolean containsRendition( String renditionType ) {
		if ( getFile( renditionType ) == null ) return false;
		return true;
	}

	/**
	 * ファイルオブジェクトを追加する。
	 * @param file ファイルオブジェクト
	 */
	public void addFile( FileWrapper file ) {
		// Removing first makes adding "pdf" after "PDF" replace the older file. The HashSet alone
		// would keep both, since FileWrapper does not override equals or hashCode.
		deleteFile( file.getRenditionType() );
		_renditions.add( file );
	}

	/**
	 * ファイルオブジェクトを削除する。
	 * @param renditionType レンディションタイプ
	 */
	public void deleteFile( String renditionType ) {
		for ( Iterator itr = _renditions.iterator(); itr.hasNext(); ) {
			FileWrapper file = (FileWrapper)itr.next();
			// Stopping at the first match relies on addFile's one-file-per-type rule; an unknown
			// type leaves the set unchanged.
			if ( equalsRenditionType( file, renditionType ) ) {
				itr.remove();
				break;
			}
		}
	}

	/**
	 * ファイルオブジェクトを取得する。
	 * @param renditionType レンディションタイプ
	 * @return ファイルオブジェクト
	 */
	public FileWrapper getFile( String renditionType ) {
		for ( Iterator itr = _renditions.iterator(); itr.hasNext(); ) {
			FileWrapper file = (FileWrapper)itr.next();
			if ( equalsRenditionType( file, renditionType ) ) return file;
		}
		// Returns null when no file's type matches.
		return null;
	}

	/**
	 * レンディションタイプの値を比較する。
	 * @param file ファイルオブジェクト
	 * @param renditionType レンディションタイプ
	 * @return 値が同じである場合はtrue、異なる場合はfalseを返す。
	 */
	private boolean equalsRenditionType( FileWrapper file, String renditionType ) {
		// A non-null type matches ignoring case, while a null type matches only a file whose type
		// is also null.
		if ( renditionType != null && renditionType.equalsIgnoreCase( file.getRenditionType() ) ) return true;
		if ( renditionType == null && file.getRenditionType() == null ) return true;
		return false;
	}

	/** レンディションセット */
	private Set _renditions = new HashSet();
}
