/*
 * Holds the document information strings and the creation and modification dates. The constructor
 * checks each of the six strings against a 1999-byte limit. It then stores them with empty strings
 * turned into null and stamps both dates with the current time. setTestMode can later replace both
 * dates with fixed moments. Null strings pass the check and are stored as null.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.util.Calendar;
import java.util.Date;

/**
 * 文書のプロパティを表すオブジェクトです。
 * 各プロパティとしてそれぞれ1999バイト以下の文字列で構成されます。
 */
public class PdProperties {

    private static final int PROPERTY_MIN_LENGTH = 1;
    private static final int PROPERTY_MAX_LENGTH = 1999;

    private final String title;
    private final String author;
    private final String subject;
    private final String keywords;
    private final String creator;
    private final String producer;
    /**
     * These are not final, unlike the strings, because setTestMode replaces them after
     * construction.
     */
    private Date creationDate;
    private Date modDate;

    /**
     * PdPropertiesクラスのコンストラクタです。
     * @param inTitle プロパティ文字列 (Title) (1999バイトまで)
     * @param inAuthor プロパティ文字列 (Author) (1999バイトまで)
     * @param inSubject プロパティ文字列 (Subject) (1999バイトまで)
     * @param inKeywords プロパティ文字列 (Keywords) (1999バイトまで)
     * @param inCreator プロパティ文字列 (Creator) (1999バイトまで)
     * @param inProducer プロパティ文字列 (Producer) (1999バイトまで)
     */
    public PdProperties(String inTitle, String inAuthor, String inSubject,
                        String inKeywords, String inCreator, String inProducer) {

        // All six checks run before any field is set; the first property that fails, in this
        // order, gives the message.
        if (!isValidPropertyString(inTitle)) {
            throw new IllegalStateException("Too long Title string. maximum length is 1999 bytes.");
        }
        if (!isValidPropertyString(inAuthor)) {
            throw new IllegalStateException("Too long Author string. maximum length is 1999 bytes.");
        }
        if (!isValidPropertyString(inSubject)) {
            throw new IllegalStateException("Too long Subject string. maximum length is 1999 bytes.");
        }
        if (!isValidPropertyString(inKeywords)) {
            throw new IllegalStateException("Too long Keywords string. maximum length is 1999 bytes.");
        }
        if (!isValidPropertyString(inCreator)) {
            throw new IllegalStateException("Too long Creator string. maximum length is 1999 bytes.");
        }
        if (!isValidPropertyString(inProducer)) {
            throw new IllegalStateException("Too long Producer string. maximum length is 1999 bytes.");
        }

        this.title = getPropertyString(inTitle);
        this.author = getPropertyString(inAuthor);
        this.subject = getPropertyString(inSubject);
        this.keywords = getPropertyString(inKeywords);
        this.creator = getPropertyString(inCreator);
        this.producer = getPropertyString(inProducer);

        // Both dates come from the same Calendar reading, so they are equal right after
        // construction.
        Calendar calendar = Calendar.getInstance();
        this.creationDate = calendar.getTime();
        this.modDate = calendar.getTime();

    }

    /**
     * 作成日時／変更日時をテスト用の固定時間で設定します。
     */
    public void setTestMode() {

        Calendar calendar = Calendar.getInstance();

        // 所定の日時に設定する。
        // 作成日時の設定
        calendar.set(1999, 0, 2, 3, 4, 5);
        this.creationDate = calendar.getTime();

        // 更新日時の設定
        calendar.set(2000, 10, 22, 23, 44, 55);
        this.modDate = calendar.getTime();
    }

    /**
     * プロパティのタイトルを取得します。
     * @return タイトル
     */
    public String getTitle() {

        return this.title;
    }

    /**
     * プロパティの作成者を取得します。
     * @return 作成者
     */
    public String getAuthor() {

        return this.author;
    }

    /**
     * プロパティの件名を取得します。
     * @return 件名
     */
    public String getSubject() {

        return this.subject;
    }

    /**
     * プロパティのキーワードを取得します。
     * @return キーワード
     */
    public String getKeywords() {

        return this.keywords;
    }

    /**
     * プロパティの作成アプリケーションを取得します。
     * @return 作成アプリケーション
     */
    public String getCreator() {

        return this.creator;
    }

    /**
     * プロパティのPDF変換アプリケーションを取得します。
     * @return PDF変換アプリケーション
     */
    public String getProducer() {

        return this.producer;
    }

    /**
     * プロパティの作成日時を取得します。
     * @return 作成日時
     */
    public Date getCreationDate() {

        return this.creationDate;
    }

    /**
     * プロパティの更新日時を取得します。
     * @return 更新日時
     */
    public Date getModDate() {

        return this.modDate;
    }

    private boolean isValidPropertyString(String property) {

        // byte length check

        if (property != null) {
            // Length is measured in bytes with the platform default charset, so 1000 characters
            // that each encode to two bytes make 2000 bytes and are rejected; a null property is
            // not measured and counts as valid.
            byte[] byte_str = property.getBytes();
            if (byte_str.length > PROPERTY_MAX_LENGTH) {
                return false;
            }
        }

        return true;

    }

    private String getPropertyString(String property) {

        String propertyCheckStr = null;

        // 空文字列はnullとして扱う

        propertyCheckStr = property;

        if (propertyCheckStr != null) {
            // Only a zero-length string falls below the minimum of 1 and becomes null; strings of
            // spaces alone are kept as they are.
            if (propertyCheckStr.length() < PROPERTY_MIN_LENGTH) {
                return null;
            }
        }

        return property;

    }

}
