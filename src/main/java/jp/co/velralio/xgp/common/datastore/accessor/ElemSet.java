/*
 * Keeps an ordered list of Elem objects, looked up, added, updated and removed by key. Each
 * operation walks the list from the front, so its cost grows with the number of entries. addElem
 * throws DataStoreException when the key is already present, and updateElem throws when it is
 * absent. getElem, containsElem and remove instead answer null or false.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

/**
 * このクラスは複数のXMLノードを一括に取り扱うことを容易にするために存在します。 XMLノード追加などの操作を行います。
 */
public class ElemSet
{
    /**
     * ElemSet内のElemコレクション。
     */
    private LinkedList elems = new LinkedList();

    /**
     * コンストラクタ。
     */
    public ElemSet()
    {
    }
    
    /**
     * 指定されたキーと一致するElemを返す。
     * @param key　Elemキー値
     * @return　指定したキーのElem要素。無ければnullを返す。
     */
    public Elem getElem(String key)
    {
        // A null key answers null at once, without scanning the list.
        if (key == null)
        {
            return null;
        }
        
        for (ListIterator itor = elems.listIterator(); itor.hasNext();)
        {
            Elem elem = (Elem) itor.next();

            if (elem.getKey().equals(key))
            {
                return elem;
            }
        }
        return null;
    }

    /**
     * ElemSetにElemを加える。すでに存在している場合、エラーを投げる。
     *
     * @param addedElem
     *            追加されるElem
     */
    public void addElem(Elem addedElem) throws DataStoreException
    {
        // すでに存在している
        if (containsElem(addedElem.getKey()))
        {
            // Uniqueness is by key alone. An Elem whose key is already present is rejected even if
            // its type or value differs.
            throw new DataStoreException(DataStoreExceptionType.ELEM_ALREADY_EXIST, "ERROR: the same elemkey already exist in this ElemSet");
        }
        else
        {
            elems.add(addedElem);
        }
    }

    /**
     * 全部のElemを返す。
     *
     * @return 全部のElem
     */
    public List getAllElems()
    {
        // Returns the internal list itself, not a copy. Additions made through it bypass the
        // duplicate-key check in addElem.
        return elems;
    }

    /**
     * 指定したキーを持つElemがあるか否か判断する。
     *
     * @param key
     *            キー
     * @return ElemSetにkeyを持つElemがあればtrue、そうでなければfalseを返す。
     */
    public boolean containsElem(String key)
    {
        for (ListIterator itor = elems.listIterator(); itor.hasNext();)
        {
            Elem elem = (Elem) itor.next();
            // A null key is never found, because every stored Elem has a non-null key and
            // String.equals(null) is false.
            if (elem.getKey().equals(key))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * ElemSet内のElem要素数をもらう。
     *
     * @return ElemSet内のElem要素数
     */
    public int size()
    {
        return elems.size();
    }

    /**
     * ElemSetがEmptyであるか否か判断する。
     *
     * @return ElemSetは要素無しの場合trueを、有りの場合falseを返す。
     */
    public boolean isEmpty()
    {
        return elems.isEmpty();
    }

    /**
     * 指定するElem要素を編集する。
     *
     * @param editedElem
     *            編集される要素
     *            ※　Key が存在しない場合はエラーを投げる。
     */
    public void updateElem(Elem editedElem) throws DataStoreException
    {
        for (ListIterator itor = elems.listIterator(); itor.hasNext();)
        {
            Elem elem = (Elem) itor.next();
            if (editedElem.getKey().equals(elem.getKey()))
            {
                // The existing Elem object is changed in place. A caller still holding it, for
                // example from getElem, sees the new value and type.
                elem.setValue(editedElem.getValue());
                elem.setType(editedElem.getType());
                return;
            }
        }
        // Reached only when no Elem has the key, and the set is left unchanged.
        throw new DataStoreException(DataStoreExceptionType.ELEM_NOT_FOUND_IN_ELEMSET, new StringBuffer().append("ERROR: the elemkey [").append(editedElem.getKey()).append("] does not exist in this ElemSet").toString());
    }

    /**
     * ElemSet内の要素を走査するIteratorを返す。
     *
     * @return ElemSet内の要素を走査するIerator
     */
    public Iterator iterator()
    {
        return elems.iterator();
    }

    /**
     * 指定されたkeyを持つElemを削除する。
     *
     * @param key
     *            削除されるElemのキー
     * @return 要素が削除されたか否か。
     */
    public boolean remove(String key)
    {
        if (key == null)
        {
            return false;
        }

        for (ListIterator itor = elems.listIterator(); itor.hasNext();)
        {
            Elem elem = (Elem) itor.next();

            if (elem.getKey().equals(key))
            {
                // Removes only the first Elem with this key. Through addElem there is at most one
                // such Elem.
                itor.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * ElemSetを文字列に変換する。
     *
     * @return ElemSetの文字列表現。
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        for (ListIterator itor = elems.listIterator(); itor.hasNext();)
        {
            Elem elem = (Elem) itor.next();
            buffer.append(elem.toString());
            // A comma goes only between entries. Two Elems give "{[key=a, ...],[key=b, ...]}", and
            // an empty set gives "{}".
            if (itor.hasNext())
            {
                buffer.append(",");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }
}
