/*
 * Orders maps by the number stored as a String under one fixed key, from smallest to largest. The
 * key is set once in the constructor and used by every compare call.
 */
package jp.co.velralio.xgp.common.job.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * ジョブログ一覧マップ比較クラス。
 * 
 */
public class MapComparator implements Serializable, Comparator {
    /** serialVersionUID。 */
    private static final long serialVersionUID = 7324166932686855045L;
    
    /** ソートキー。 */
    private String _sortKey;

    /**
     * コンストラクタ。
     * @param key ソートキー
     */
    public MapComparator(String key) {
        _sortKey = key;
    }

    /**
     * 比較メソッド。
     * 
     * @see java.util.Comparator#compare(Object, Object)
     * @param obj1
     *            変換前オブジェクト
     * @param obj2
     *            比較対象オブジェクト
     * @return 比較結果
     */
    public int compare(Object obj1, Object obj2) {
        String key1 = (String) ((Map) obj1).get(_sortKey);
        String key2 = (String) ((Map) obj2).get(_sortKey);

        // Both values must parse as int; null or non-numeric text throws NumberFormatException.
        // Numeric order puts "9" before "10", unlike string order.
        if (Integer.parseInt(key1) > Integer.parseInt(key2)) {
            return 1;
        } else if (Integer.parseInt(key1) < Integer.parseInt(key2)) {
            return -1;
        }
        else
        	return 0;
    }
}
