package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * <p>タイトル: MIMEHeader</p>
 * <p>説明: メイルヘッダ</p>
 */
public class MIMEHeader extends SMTPHeader
{
    /**
     * RFC822文字集合にしない、指定した文字集合でヘッダを作成する。
     * @param name String ヘッダ名。
     * @param value MailString ヘッダ内容。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addHeaderField(String name, MailString value) throws
            UnsupportedEncodingException
    {
        // The value is encoded with its own charset before the plain-string version is called; for
        // the Subject name, encodeHeader replaces that charset with the configured one.
        super.addHeaderField(name, value.encodeHeader(name));
    }

    /**
     * 情報を追加する。
     * @param addInfo Map 任意の付加情報
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addHeaderFields(Map addInfo) throws UnsupportedEncodingException
    {
        Iterator it = addInfo.entrySet().iterator();
        while (it.hasNext())
        {
            // Values that are not MailString must be String, or the cast throws
            // ClassCastException; keys must be String too.
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            if (val instanceof MailString)
            {
                // Encoded path: a non-ASCII MailString becomes an encoded header value.
                this.addHeaderField(key, (MailString) val);
            }
            else
            {
                // Plain path: the String goes to the header unencoded.
                this.addHeaderField(key, (String) val);
            }
        }
    }

    /**
     * メイルのタイトルを設定する。
     * @param subject MailString タイトルの文字列。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void setSubject(MailString subject) throws UnsupportedEncodingException
    {
        // Passing "Subject" makes encodeHeader use the globally configured mail charset instead of
        // the one the MailString was built with.
        super.setSubject(subject.encodeHeader("Subject"));
    }

    /**
     * 受信者を追加する（指定した文字集合で作成）。
     * @param address MailAddress　受信者名と文字集合。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addTo(MailAddress address) throws UnsupportedEncodingException
    {
        super.addTo(address.encode());
    }

    /**
     * コレクションオブジェクトに格納されている受信者を追加する（指定した文字集合で作成）。
     * @param addressList Collection　受信者情報。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addToList(Collection addressList) throws UnsupportedEncodingException
    {
        // Every element must be a MailString address; any other type throws ClassCastException
        // partway through, and the recipients added before it remain.
        for (Iterator it = addressList.iterator(); it.hasNext(); )
        {
            MailAddress address = (MailAddress) it.next();
            this.addTo(address);
        }
    }

    /**
     * ＣＣを追加する（指定した文字集合で作成）。
     * @param address MailAddress　受信者名と文字集合。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addCc(MailAddress address) throws UnsupportedEncodingException
    {
        super.addCc(address.encode());
    }

    /**
     * コレクションオブジェクトに格納されているＣＣを追加する（指定した文字集合で作成）。
     * @param addressList Collection　受信者情報。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addCcList(Collection addressList) throws
            UnsupportedEncodingException
    {
        for (Iterator it = addressList.iterator(); it.hasNext(); )
        {
            MailAddress address = (MailAddress) it.next();
            this.addCc(address);
        }
    }

    /**
     * ＢＣＣを追加する（指定した文字集合で作成）。
     * @param address MailAddress　受信者名と文字集合。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addBcc(MailAddress address) throws UnsupportedEncodingException
    {
        super.addBcc(address.encode());
    }

    /**
     * コレクションオブジェクトに格納されているＢＣＣを追加する（指定した文字集合で作成）。
     * @param addressList Collection　受信者情報。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addBccList(Collection addressList) throws
            UnsupportedEncodingException
    {
        for (Iterator it = addressList.iterator(); it.hasNext(); )
        {
            MailAddress address = (MailAddress) it.next();
            this.addBcc(address);
        }
    }

    /**
     * 再振り替え情報を設定する。
     * @param address MailAddress 振り替え情報。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addReplyTo(MailAddress address) throws UnsupportedEncodingException
    {
        super.addReplyTo(address.encode());
    }

    /**
     * コレクションオブジェクトに格納されている再振り替え情報を組み込む
     * @param addressList Collection 振り替え情報リスト。
     * @exception UnsupportedEncodingException 文字列変換失敗
     */
    public void addReplyToList(Collection addressList) throws
            UnsupportedEncodingException
    {
        for (Iterator it = addressList.iterator(); it.hasNext(); )
        {
            MailAddress address = (MailAddress) it.next();
            this.addReplyTo(address);
        }
    }
}
