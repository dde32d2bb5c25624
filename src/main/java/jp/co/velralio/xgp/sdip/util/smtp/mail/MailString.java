package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 *
 * <p>タイトル: MailString</p>
 * <p>説明: 文字列テキストと文字集合のデータ構造を表す。</p>
 */
public class MailString
{
    /** システムのデフォルトエンコーディング */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /** メイル文字列 */
    private String value = "";

    /** 文字キャラクター */
    private String charset = MailString.DEFAULT_CHARSET;

    /** グローバルコンフィグ　キー */
    private String encodingAttribute = "common.mailEncodingType";

    /** グローバルコンフィグ　コンポネント名 */
    private static final String GC_COMPONENT_NAME = "GlobalConfiguration";

    /**
     * プレーン文字列とデフォルト文字集合のメイル文字列を作成する。
     * @param msg String プレーン文字列
     */
    public MailString(String msg)
    {
        if (msg != null)
        {
            this.value = msg;
        }
        this.charset = MailString.DEFAULT_CHARSET;
    }

    /**
     * プレーン文字列と文字集合からメイル文字列を作成する。
     * @param msg String プレーン文字列
     * @param charset String 文字集合キャラクター
     */
    public MailString(String msg, String charset)
    {
        if (msg != null)
        {
            this.value = msg;
        }
        if (charset != null)
        {
            this.charset = charset;
        }
    }

    /**
     * メイル文字列を戻す
     * @return String 文字列
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * グローバルコンフィグの文字集合キャラクターを取得する。
     * @return String 文字集合キャラクター
     */
    public String getGCCharset()
    {
        return this.getEncodingType();
    }

    /**
     * 文字集合キャラクターを戻す
     * @return String 文字キャラクター
     */
    public String getCharset()
    {
        return this.charset;
    }

    /**
     * RFC822文字集合でヘッダにエンコードされる。
     * @exception UnsupportedEncodingException 文字列変換失敗
     * @param headerName String ヘッダ名
     * @return String エンコードされる結果
     */
    public String encodeHeader(String headerName) throws UnsupportedEncodingException
    {
        // An empty value is returned unencoded, without reading the configuration.
        if (this.value.length() == 0)
        {
            return this.value;
        }
        if ("Subject".equals(headerName))
        {
            // For Subject, the configured charset overwrites this object's charset for good, so
            // later encodings of the same object use it too.
            this.charset = this.getEncodingType();
        }
        if (MailUtil.isUsAscii(this.charset))
        {
            return this.value;
        }
        else
        {
            return MailUtil.encodeHeaderValue(this.value, this.charset, headerName);
        }
    }

    /**
     * グローバルコンフィグからメイルの文字集合タイプを取得する。
     * @return 文字キャラクター集合
     */
    private String getEncodingType()
    {
        // Falls back to UTF-8 when the config key is missing.
        return this.getGlobalConfigInstance().getString(this.encodingAttribute, MailString.DEFAULT_CHARSET);
    }

    /**
     * グローバルコンフィグのインスタンスを取得する。
     * @return グローバルコンフィグのインスタンス
     */
    static GlobalConfiguration getGlobalConfigInstance()
    {
        return (GlobalConfiguration) InstanceProvider.getInstance(GC_COMPONENT_NAME);
    }
}
