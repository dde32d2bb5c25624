/*
 * Adds to Element a way to pick out the children, text Strings and Elements alike, that pass a
 * caller's test.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.util.Iterator;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * 要素のフィルター処理を行う機能を持つ要素の基底クラスです。
 * 
 * @see Element
 */
class FilterableElement extends Element
{

    /**
     * コンストラクター
     */
    public FilterableElement()
    {
    }

    /**
     * コンストラクター
     * 
     * @param name 要素名
     */
    public FilterableElement(Name name)
    {
        super(name);
    }

    /**
     * 指定されたフィルターで子要素を絞り込みます。
     * 
     * @param filter フィルター
     * @return 絞り込まれた子要素
     */
    public final Vector filterChilds(Filter filter)
    {
        // A new Vector is built on each call, in the order getChilds yields the children; with no
        // match it is empty, not null.
        Vector result = new Vector();

        Iterator iterator = getChilds();

        while (iterator.hasNext())
        {
            Object child = iterator.next();

            // The filter sees every child, so it must accept or reject text Strings as well as
            // Elements.
            if (filter.accept(child))
            {
                result.add(child);
            }
        }

        return result;
    }

    /**
     * フィルター処理機能を持つインタフェースです。
     */
    interface Filter
    {

        /**
         * 指定されたObjectがフィルターを通過するか判定します。
         * 
         * @param object 判定するオブジェクト
         * @return フィルターを通過する場合はtrue
         */
        boolean accept(Object object);
    }

}
