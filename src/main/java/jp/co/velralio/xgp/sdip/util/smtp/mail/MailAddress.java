package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.UnsupportedEncodingException;

/**
 *
 * <p>タイトル: MailAddress</p>
 * <p>説明: メールアドレスを表す。</p>
 */
public class MailAddress
{
    /** アドレス */
    private String address = "";

    /** 個人名 */
    private MailString personal;

    /**
     * 初期化。RFC822文字集合でアドレスを設定する。
     * @param addr String アドレス。
     */
    public MailAddress(String addr)
    {
        // A null address leaves the empty string in place, so getAddress never returns null.
        if (addr != null)
        {
            address = addr;
        }
        personal = null;
    }

    /**
     *　初期化。アドレスと個人名を設定する。
     * @param addr String アドレス。
     * @param personalName MailString 個人名。
     */
    public MailAddress(String addr, MailString personalName)
    {
        if (addr != null)
        {
            address = addr;
        }
        personal = personalName;
    }

    /**
     * アドレスを戻す。
     * @return String アドレス
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * 個人名テキストと文字集合を戻す。
     * @return MailString 個人名テキストと文字集合
     */
    public MailString getPersonal()
    {
        return personal;
    }

    /**
     * アドレス文字列に変換する。
     * @exception UnsupportedEncodingException 文字列変換失敗
     * @return String アドレス文字列
     */
    public String encode() throws UnsupportedEncodingException
    {
        String result = "";
        if (personal == null)
        {
            result = address;
        }
        else
        {
            // The personal name is folded onto its own line. The string passed is not "Subject",
            // so the name keeps its own charset. Example: name plus CRLF, space, then the
            // bracketed address.
            result = new StringBuffer().append(personal.encodeHeader("0123456789"))
                                       .append("\r\n").append(" <")
                                       .append(address)
                                       .append(">").toString();
        }
        return result;
    }
}
