package jp.co.velralio.xgp.common.sdh;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ドキュメントハンドラーが持つIFメソッドのリスト
 */
public interface DocumentHandler {

    /**
     * ドキュメントが存在するワークエリアのパスを取得する。
     * 
     * @return ワークエリアのパス
     */
    String getWorkAreaPath();

    /**
     * ドキュメントが存在するワークエリア以外の構築に使用するワークエリアのパスを取得する。
     * 
     * @return ワークエリアのパス
     */
    String getTempAreaPath();

    /**
     * 指定されたPrefixをもつ属性の属性名を取得する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @return 属性のリスト
     */
    List getPropertyNames( String prefix );

    /**
     * 指定されたPrefixをもつ属性の属性値を取得する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @return　属性名をキャプションとした属性値を文字列で返す。属性値が存在する場合はそれを表す。
     */
    List getPropertyValuesByString( String prefix );

    /**
     * 指定されたPrefixをもつ属性の属性値を取得する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @return　属性名をキャプションとした属性値を文字列で返す。属性値が存在する場合はそれを表す。
     */
    List getPropertyValuesByList( String prefix );

    /**
     * 指定されたPrefixをもつ、指定された属性名の属性値を取得する
     * 
     * @param prefix
     *            属性のサブツリー
     * @param name
     *            属性名
     * @return 属性値が存在する場合はそれを表す。
     */
    String getPropertyByString( String prefix, String name );

    /**
     * 指定されたPrefixをもつ、指定された属性名の属性値リストを取得する
     * 
     * @param prefix
     *            属性のサブツリー
     * @param name
     *            属性名
     * @return 属性値が存在する場合はそれを表す。
     */
    List getPropertyByList( String prefix, String name );

    /**
     * 属性群を追加する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @param properties
     *            属性群を表すゼロ個以上の属性名と属性値のペアを持つマップ。属性値は設定された文字列データのリスト
     */
    void addProperties( String prefix, Map properties );

    /**
     * 属性を追加する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @param name
     *            属性名
     * @param value
     *            属性値。Stringの配列あるいはStringのリスト
     */

    void addProperty( String prefix, String name, String value );

    /**
     * Overload taking the values as a list of strings instead of a single string.
     */
    void addProperty( String prefix, String name, List value );

    /**
     * 属性を削除する。
     * 
     * @param prefix
     *            属性のサブツリー
     * @param name
     *            属性名
     */
    void deleteProperty( String prefix, String name );

    /**
     * 指定されたファイルに対する属性名をすべて取得する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @return 指定されたファイルに対する属性名を格納したSet
     * @throws DhException
     */
    Set getFilePropertyNames( int sectionNumber, String renditionType ) throws DhException;

    /**
     * 指定されたファイルに対する属性をすべて取得する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @return 指定されたファイルに対する属性名をキーに、属性値を格納したMap
     * @throws DhException
     */
    Map getFileProperties( int sectionNumber, String renditionType ) throws DhException;

    /**
     * ファイルの属性値を取得する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @param name
     *            属性名
     * @return 属性値
     * @throws DhException
     */
    String getFilePropertyValue( int sectionNumber, String renditionType, String name ) throws DhException;

    /**
     * 指定されたファイルに対する複数の属性値を追加する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @param properties
     *            ファイルの属性値マップ
     * @throws DhException
     */
    void addFileProperties( int sectionNumber, String renditionType, Map properties ) throws DhException;

    /**
     * 指定されたファイルに対する属性値を追加する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @param name
     *            属性名
     * @param value
     *            属性値
     * @throws DhException
     */
    void addFileProperty( int sectionNumber, String renditionType, String name, String value ) throws DhException;

    /**
     * セクションを追加する。
     * 
     * @param filePath
     *            ファイルパス
     * @param renditionType
     *            レンディションタイプ
     * @param properties
     *            属性群
     * @param copyMode
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_COPY} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_MOVE} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_LINK}
     * @return ワークエリア内でのドキュメントをさすURL表現の属性値
     * @throws DhException
     * @throws IOException
     */
    String addSection( String filePath, String renditionType, Map properties, int copyMode ) throws DhException,
            IOException;

    /**
     * ファイルを追加する。
     * 
     * @param filePath
     *            ファイルパス
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @param properties
     *            属性群
     * @param copyMode
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_COPY} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_MOVE} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_LINK}
     * @return ワークエリア内でのドキュメントをさすURL表現の属性値
     * @throws DhException
     * @throws IOException
     */
    String addFile( String filePath, int sectionNumber, String renditionType, Map properties, int copyMode )
            throws DhException, IOException;

    /**
     * セクションをインサートする。
     * @param filePath
     *            ファイルパス
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @param properties
     *            属性群
     * @param copyMode
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_COPY} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_MOVE} or
     *            {@link jp.co.velralio.xgp.common.sdh.DhConsts#COPY_MODE_LINK}
     * @return ワークエリア内でのドキュメントをさすURL表現の属性値
     * @throws DhException
     * @throws IOException
     */
    String insertSection( String filePath, int sectionNumber, String renditionType, Map properties, int copyMode ) throws DhException, IOException;

    /**
     * セクションを削除する
     * 
     * @param sectionNumber
     *            セクション番号
     * @throws DhException
     */
    void deleteSection( int sectionNumber ) throws DhException;
    
    /**
     * セクションを削除する
     * @param sectionNumber
     *            セクション番号
     * @param count
     *            削除数
     * @throws DhException
     * */
    public void deleteSection( int sectionNumber, int count ) throws DhException;

    /**
     * ファイルを削除する
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @throws DhException
     */
    void deleteFile( int sectionNumber, String renditionType ) throws DhException;

    /**
     * 指定されたセクションのレンディションType-ファイルパスのマップを取得する。
     * 
     * @param sectionNumber
     *            セクション番号
     * @return 指定されたセクション番号のレンディションType-ファイルパスのマップ
     */
    Map getFilePathMap( int sectionNumber );

    /**
     * 指定されたファイルのファイルパスを返す
     * 
     * @param sectionNumber
     *            セクション番号
     * @param renditionType
     *            レンディションタイプ
     * @return ワークエリア内でのドキュメントをさすURL表現の属性値
     */
    String getFilePath( int sectionNumber, String renditionType );

    /**
     * 指定したセクションに存在するレンディションタイプの一覧を返す。
     * 
     * @param sectionNumber
     *            セクション番号
     * @return レンディションタイプのSet
     */
    Set getContainsRenditionTypes( int sectionNumber );

    /**
     * セクションの数を返す。
     * 
     * @return セクションの数
     */
    int getSectionCount();

    /**
     * XMLのdocument再現を整形済みの文字列で返す。
     * 
     * @return XML文字列
     * @throws IOException
     */
    String toXml() throws IOException;

    /**
     * XMLの属性構造のみを整形済み文字列で返す。
     * 
     * @return XML文字列
     * @throws IOException
     */
    String toXmlProperties() throws IOException;

    /**
     * このインスタンスをクローンしたインスタンスを返す。
     * 
     * @param newWorkAreaPath
     *            新しいパッケージを作成するワークエリアのパス
     * @param uriResolve
     *            プロパティとファイルパスのURI解決の有無
     * @return 作成したインスタンス
     * @throws IOException
     */
    DocumentHandler cloneDocument( String newWorkAreaPath, boolean uriResolve ) throws IOException;

    /**
     * 文書の内容をダンプ文字列として取得する。
     * 
     * @return ダンプ文字列
     * @throws IOException
     */
    String dump() throws IOException;
}
