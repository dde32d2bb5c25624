/*
 * Keeps a document's structure in memory as an ordered list of Section objects plus document-level
 * Property objects grouped by prefix. Callers use 1-based section numbers, which map to list index
 * number minus one once existsSection has checked the range. Lookups and deletions with an
 * out-of-range number throw DhException with SECTION_NOT_FOUND, while the add and insert paths
 * append a new section instead. The property lists and key set are handed out directly, so callers
 * see and can change the live state.
 */
package jp.co.velralio.xgp.common.sdh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ドキュメントコンテナクラス
 */
public class DocumentContainer {
	/**
	 * コンストラクタ
	 */
	public DocumentContainer() {}

	/**
	 * Prefixのセットを取得する。
	 * @return 属性のサブツリーセット
	 */
	public Set getPrefixSet() {
		// Returns the map's live key set, so removing a prefix from it also drops that prefix's
		// properties.
		return _properties.keySet();
	}

	/**
	 * 指定されたPrefixをもつ属性群を取得する。
	 * @param prefix 属性のサブツリー
	 * @return 属性のリスト
	 */
	public List getProperties( String prefix ) {
		// Returns null for a prefix that was never added; otherwise it returns the stored list
		// itself.
		return (List)_properties.get( prefix );
	}


	/**
	 * 属性を追加する。
	 * @param prefix 属性のサブツリー
	 * @param property 属性
	 */
	public void addProperty( String prefix, Property property ) {
		// A null property is rejected with an unchecked exception, but a null prefix is accepted
		// as a HashMap key.
		if ( property == null ) throw new RuntimeException( "property must be not null" );
		List list = null;
		// The first property for a prefix creates its list and later ones are appended, so several
		// properties with the same name can coexist under one prefix.
		if ( !_properties.containsKey( prefix ) ) {
			list = new ArrayList();
		} else {
			list = (List)_properties.get( prefix );
		}
		list.add( property );
		_properties.put( prefix, list );
	}

	/**
	 * 属性を削除する。
	 * @param prefix 属性のサブツリー
	 * @param name 属性名
	 */
	public void deleteProperty( String prefix, String name ) {
		List list = (List)_properties.get( prefix );
		if ( list != null ) {
			int i = 0;
			while ( i < list.size() ) {
				Property p = (Property)list.get( i );
				String pn = p.getPropName();
				if ( pn != null && pn.equals( name ) ) {
					// 削除後は同じ位置に次の要素が詰められる
					list.remove( i );
					continue;
				}
				// The index advances only when nothing was removed. For names [a, a, b], deleting
				// a removes both a entries and leaves [b]; an unknown prefix or name changes
				// nothing.
				i++;
			}
		}
	}

	/**
	 * ファイルオブジェクトを取得する。
	 * @param sectionNumber セクション番号
	 * @param renditionType ファイルの種別
	 * @return ファイルオブジェクト
	 * @throws DhException
	 */
	public FileWrapper getFile( int sectionNumber, String renditionType ) throws DhException {
		FileWrapper file = null;
		// The section is checked before the rendition. With 2 sections, getFile(3, ...) reports
		// "Invalid section number : 3 , Exist section count : 2" and never looks at the rendition
		// type.
		if ( existsSection( sectionNumber ) ) {
			Section section = (Section)_sections.get( sectionNumber - 1 );
			// Section compares rendition types without regard to case, so "pdf" finds a file
			// stored as "PDF".
			file = section.getFile( renditionType );
			if ( file != null ) return file;
			throw new DhException( DhExceptionType.RENDITION_NOT_FOUND, "Invalid rendition type" );
		}
		throw new DhException( DhExceptionType.SECTION_NOT_FOUND, "Invalid section number : " + sectionNumber + " , Exist section count : " + _sections.size() );
	}

	/**
	 * セクションを追加する。
	 * @param file ファイルオブジェクト
	 */
	public void addSection( FileWrapper file ) {
		// size + 1 is always out of range, so addFile takes its new-section branch; with 2
		// sections, the file becomes section 3.
		addFile( file, _sections.size() + 1 );
	}

	/**
	 * ファイルを追加する。
	 * @param file ファイルオブジェクト
	 * @param sectionNumber セクション番号
	 */
	public void addFile( FileWrapper file, int sectionNumber ) {
      // For an existing number, the file joins that section and replaces any file of the same
      // rendition type. Any other number, including 0, negatives or numbers far past the end,
      // appends a new section rather than failing.
      if ( existsSection( sectionNumber ) ) {
         Section section = (Section)_sections.get( sectionNumber - 1 );
		 section.addFile( file );
      } else {
          Section section = new Section();
          section.addFile( file );
          _sections.add( section );
      }
   }

	/**
   * セクションを挿入する。
   * @param file ファイルオブジェクト
   * @param sectionNumber セクション番号
   */
  public void insertSection( FileWrapper file, int sectionNumber ) {
         // The new section goes in before the current holder of that number, shifting later
         // sections up by one. Inserting at 2 among 3 sections makes the old section 2 become
         // section 3, while an out-of-range number such as count + 1 appends at the end.
         Section section = new Section();
         section.addFile(file);
         if ( existsSection( sectionNumber ) ) {
   		  _sections.add( sectionNumber - 1, section );
         } else {
        	 _sections.add( section );
         }
  }

  /**
	 * セクションを追加する。
	 * @param files ファイルオブジェクトのマップ
	 */
	public void addSection( Map files ) {
		// A null map adds nothing, and an empty map adds an empty section. Keys are ignored and
		// each value goes in under its own rendition type, so two values of one type leave only
		// the one iterated last.
		if ( files != null ) {
			Section section = new Section();
			for ( Iterator itr = files.entrySet().iterator(); itr.hasNext(); ) {
				Map.Entry entry = (Map.Entry)itr.next();
				section.addFile( (FileWrapper)entry.getValue() );
			}
			_sections.add( section );
		}
	}

	/**
	 * セクションを削除する。
	 * @param sectionNumber セクション番号
	 * @throws DhException
	 */
	public void deleteFile( int sectionNumber ) throws DhException {
		// Removing a whole section makes every later section number drop by one.
		if ( existsSection( sectionNumber ) ) {
			_sections.remove( sectionNumber - 1 );
		} else {
			throw new DhException( DhExceptionType.SECTION_NOT_FOUND, "Invalid section number : " + sectionNumber + " , Exist section count : " + _sections.size() );
		}
	}

	/**
	 * ファイルを削除する。
	 * @param sectionNumber セクション番号
	 * @param renditionType ファイルの種別
	 * @throws DhException
	 */
	public void deleteFile( int sectionNumber, String renditionType ) throws DhException {
		Section section = null;
		if ( existsSection( sectionNumber ) ) {
			section = (Section)_sections.get( sectionNumber - 1 );
			// The missing rendition must be reported here, because Section.deleteFile silently
			// ignores an unknown type.
			if ( !section.containsRendition( renditionType ) ) {
				throw new DhException( DhExceptionType.RENDITION_NOT_FOUND, "Invalid rendition type" );
			}
			section.deleteFile( renditionType );
		} else {
			throw new DhException( DhExceptionType.SECTION_NOT_FOUND, "Invalid section number : " + sectionNumber + " , Exist section count : " + _sections.size() );
		}
	}

	/**
	 * 指定したセクションに存在するレンディションタイプの一覧を返す。
	 * @param sectionNumber セクション番号
	 * @return レンディションタイプのSet
	 * @throws DhException
	 */
	public Set getContainsRenditionTypes( int sectionNumber ) throws DhException {
		if ( existsSection( sectionNumber ) ) {
			Section section = (Section)_sections.get( sectionNumber - 1 );
			// Section builds a new set on each call, so changing the result does not alter the
			// section.
			return section.getContainsRenditionTypes();
		} else {
			throw new DhException( DhExceptionType.SECTION_NOT_FOUND, "Invalid section number : " + sectionNumber + " , Exist section count : " + _sections.size() );
		}
	}

	/**
	 * セクションの数を返す。
	 * @return 文書に含まれるセクションの数
	 */
	public int getSectionCount() {
		return _sections.size();
	}

	/**
	 * 指定したセクション番号が存在するかどうかの判定を返す。
	 * @param sectionNumber セクション番号
	 * @return 存在する場合はtrueを返す。
	 */
	private boolean existsSection( int sectionNumber ) {
		// Valid numbers run from 1 to the section count, so with no sections every number is
		// invalid.
		if ( sectionNumber < 1 || sectionNumber > _sections.size() ) return false;
		return true;
	}

	/** セクションクラスのリスト */ 
	private final List _sections = new LinkedList();
	/** プロパティのハッシュマップ */
	private final Map _properties = new HashMap();
}
