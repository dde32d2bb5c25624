/*
 * Holds one stored entry as three strings: a key, a type name and a value. The constructor and
 * setType trim their input and reject null or blank text. setValue stores its argument exactly as
 * given. equals compares all three fields and treats two null values as equal.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

/**
 * このクラスはXMLノードをあらわす。XMLファイルの一行の内容にマッピングされています。
 */

public class Elem
{
    /**
     * ノードのキー。
     */
    private final String key;
    
    /**
     * 値の型
     */
    private String type;

    /**
     * ノードの値。
     */
    private String value;

    /**
     * 新しいノードを生成する。
     *
     * @param key
     *            キーの値
     * @param type
     *            値の型
     * @param value
     *            ノードの値
     */
    public Elem(String key, String type, String value)
    {
        // A null or blank key, and likewise a null or blank type, is reported as
        // NullPointerException rather than IllegalArgumentException.
        if (key == null || key.trim().length() == 0)
        {
            throw new NullPointerException("ERROR: key canot be null or empty string!");
        }
        if (type == null || type.trim().length() == 0)
        {
            throw new NullPointerException("ERROR: type canot be null or empty string!");
        }

        // The key, the type and a non-null value are stored trimmed. For example, " user.id " is
        // kept as "user.id", so lookups by key in ElemSet must use the trimmed form.
        this.key = key.trim();
        this.type = type.trim();
        if (value != null)
        {
            this.value = value.trim();
        }
        else
        {
            this.value = null;
        }

    }

    /**
     * 値の型を設定する。
     *
     * @param type
     *            値の型
     */
    public void setType(String type)
    {
        if (type == null || type.trim().length() == 0)
        {
            throw new NullPointerException("ERROR: type canot be null or empty string!");
        }

        this.type = type.trim();
    }

    /**
     * ノードの値を設定する。
     *
     * @param value
     *            ノードの値
     */
    public void setValue(String value)
    {
        // Unlike the constructor, this setter does not trim. An Elem constructed with " 5 " holds
        // "5", but after setValue(" 5 ") it holds " 5 ", and the two Elems are then not equal.
        this.value = value;
    }

    /**
     * ノードのキーを返す。
     *
     * @return ノードのキー
     */
    public String getKey()
    {
        return key;
    }

    /**
     * ノードの値の型を返す。
     *
     * @return ノードの値の型
     */
    public String getType()
    {
        return type;
    }

    /**
     * ノードの値を返す。
     *
     * @return ノードの値
     */
    public String getValue()
    {
        return value;
    }

    /**
     * このノードを文字列として返す。
     *
     * @return　Elemオブジェクトの文字列表現。
     */
    public String toString()
    {
        return new StringBuffer().append("[").append("key=").append(getKey()).append(", ").append("type=").append(getType()).append(", ").append("value=").append(getValue()).append("]").toString();
    }

    /**
     * キー、値、型が等しい場合はtrueを返す。
     *
     * @param obj
     *            別のElem型オブジェクト。
     * @return　obj と　このインスタンスが等しい場合にのみtrue
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Elem))
        {
            return false;
        }

        Elem e = (Elem) obj;

        // The key and type must match exactly, case included. Only then are the values compared,
        // where null equals only null.
        if (!e.getKey().equals(this.key) || !e.getType().equals(this.type))
        {
            return false;
        }

        if (e.getValue() == null)
        {
            if (this.value == null)
            {
                return true;
            }
            return false;
        }

        if (e.getValue().equals(this.value) == true)
        {
            return true;
        }

        return false;
    }
}
