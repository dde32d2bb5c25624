/*
 * Holds one CSV record as an ordered list of Element objects, each keeping its raw text plus a
 * flag that forces quoting. Items are added one at a time or drained from a CsvTokenizer. getLine
 * joins the quoted form of every item with commas, while getItem returns the raw text. enquote
 * does the quoting: it doubles embedded quotes and wraps the field when it holds a quote or comma,
 * or when quoting is forced.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil;

import java.util.Vector;

/**
 * CSVレコードのコンテナ
 *
 */
public class CsvLine {
    /**
     * Elements are kept in insertion order, and the indexes used by getItem and removeItem are
     * these positions; they shift down after a removal.
     */
    private Vector items = new Vector();

    /**
     * アイテムを追加
     *
     * @param anItem
     *            追加するアイテム
     */
    public void addItem(String anItem) {
        // By default an item is quoted only when its content needs it.
        addItem(anItem, false);
    }

    /**
     * アイテムを追加
     *
     * @param anItem
     *            追加するアイテム
     * @param alwaysQuot
     *            常に引用符を付加する場合はtrue
     */
    public void addItem(String anItem, boolean alwaysQuot) {
        items.addElement(new Element(anItem, alwaysQuot));
    }

    /**
     * アイテムを追加
     *
     * @param parser
     *            アイテムを保持しているパーサ
     */
    public void addItem(CsvTokenizer parser) {
        // Drains the tokenizer, adding each token with forced quoting off, so getLine re-quotes
        // only the tokens that contain a quote or comma.
        while (parser.hasMoreTokens()) {
            String item = parser.nextToken();
            items.addElement(new Element(item));
        }
    }

    /**
     * CSVレコード文字列を取得
     *
     * @return CSVレコード文字列
     */
    public String getLine() {
        StringBuffer builder = new StringBuffer();

        for (int i = 0; i < items.size(); i++) {
            Element element = (Element) items.elementAt(i);
            builder.append(element.getItem());
            // A comma goes between items but not after the last one; the items a and b,c give
            // a,"b,c".
            if ((items.size() - 1) != i) {
                builder.append(',');
            }
        }

        // With no items, the result is an empty string.
        return new String(builder);
    }

    /**
     * アイテム数を取得
     *
     * @return アイテム数
     */
    public int size() {
        return items.size();
    }

    /**
     * アイテムを取得
     *
     * @param index
     *            アイテムインデックス
     * @return アイテム
     */
    public String getItem(int index) {
        // Returns the stored text without quotes; an index out of range makes Vector.elementAt
        // throw ArrayIndexOutOfBoundsException.
        Element element = (Element) items.elementAt(index);
        return element.getRawItem();
    }

    /**
     * アイテムを削除
     *
     * @param index
     *            アイテムインデックス
     */
    public void removeItem(int index) {
        items.removeElementAt(index);
    }

    /**
     * 指定したアイテムを引用符で囲む。
     *
     * @param anItem
     *            アイテム
     * @return 引用符で囲まれたアイテム
     */
    public static String enquote(String anItem) {
        return enquote(anItem, false);
    }

    /**
     * 指定したアイテムを引用符で囲む。
     *
     * @param anItem
     *            アイテム
     * @param alwaysQuot
     *            常に引用符を付加する場合はtrue。
     * @return 引用符で囲まれたアイテム
     */
    public static String enquote(String anItem, boolean alwaysQuot) {
        // An empty item stays empty even when quoting is forced, so it shows as nothing between
        // two commas.
        if (anItem.length() == 0) {
            return anItem;
        }

        // Text with neither a quote nor a comma is returned unchanged unless quoting is forced.
        if ((anItem.indexOf('"') < 0) && (anItem.indexOf(',') < 0)
                && !alwaysQuot) {
            return anItem;
        }

        // The capacity covers the worst case, where every character is a quote that gets doubled,
        // plus the two enclosing quotes.
        StringBuffer builder = new StringBuffer((anItem.length() << 1) + 2);
        builder.append('"');

        for (int i = 0; i < anItem.length(); i++) {
            char c = anItem.charAt(i);

            // Doubling escapes the quote, so say "hi" becomes "say ""hi""".
            if ('"' == c) {
                builder.append("\"\"");
            } else {
                builder.append(c);
            }
        }

        builder.append('"');

        return new String(builder);
    }

    /**
     * 要素クラス
     *
     */
    public class Element {

        private String rawItem = null;
        private boolean alwaysQuot = false;

        /**
         * 要素
         *
         * @param anItem
         *            要素文字列
         */
        Element(String anItem) {
            this(anItem, false);
        }

        /**
         * 要素
         *
         * @param anItem
         *            要素文字列
         * @param alwaysQuot
         *            常に引用符を付加する場合はtrue
         */
        Element(String anItem, boolean alwaysQuot) {
            this.rawItem = anItem;
            this.alwaysQuot = alwaysQuot;
        }

        /**
         * 要素として内包する文字列を引用符付きで取得
         *
         * @return 要素として内包する文字列
         */
        public String getItem() {
            // Quoting is applied each time the item is read, while the raw text stays as it was
            // stored.
            return enquote(rawItem, alwaysQuot);
        }

        /**
         * 引用符なしの要素として内包する文字列を取得
         *
         * @return 要素として内包する文字列
         */
        public String getRawItem() {
            return rawItem;
        }
    }
}
