package jp.co.velralio.xgp.sdip.util.serialize;

/**
 * オブジェクトを保持するためのインターフェースです。<br>
 *
 */
public interface ObjectContainer {

    /**
     * キーで指定する要素にオブジェクトを追加します。<br>
     * 
     * @param key 追加するオブジェクトのキー
     * @param obj 追加するオブジェクト
     */
    public void addObject(String key, Object obj);

    /**
     * キーで指定する要素を持つかどうかを返します。<br>
     * 
     * @param key キー
     * @return キーを持つ場合<code>true</code>
     */
    public boolean containsObject(String key);

    /**
     * キーで指定する要素を削除します。<br>
     * 
     * @param key キー
     */
    public void deleteObject(String key);

    /**
     * キーで指定する要素を返します。<br>
     * 
     * @param key キー
     * @return 要素
     */
    public Object getObject(String key);

    /**
     * 保持するオブジェクトのキーをすべて返します。<br>
     * 
     * @return キーの一覧
     */
    public String[] getObjectKeyArray();

}
