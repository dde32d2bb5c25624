package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 *
 * <p>タイトル: BodyPart</p>
 * <p>説明: ボデーパートを表し、メールボデーの1つのパートを説明するクラス。1つのマルチパートは複数の
 * パートから構成されて、それぞれ1つの画像添付、1つのオーディオ添付等のベース。</p>
 */
public abstract class BodyPart implements Part
{
    /** このボデーパート親のマルチパート */
    private MultiPart parent;

    /**
     * このボデーパートが属する親のマルチパートを設定する。
     * @param parent MultiPart このボデーパートを含む親のマルチパート
     */
    public void setParent(MultiPart parent)
    {
        // Only the reference is stored; the part is not added to the parent's list, so the caller
        // must do that separately.
        this.parent = parent;
    }

    /**
     * ボデーのテキスト部分を設定する。
     * @param msgText MailString ボデーのテキスト部分
     */
    public abstract void setText(MailString msgText);

    /**
     * ボデーの内容を設定する。
     * @param content DataHandler 内容を含むデータ源
     */
    public abstract void setContent(DataHandler content);

    /**
     * ファイルタイプを得る。
     * @return String ファイルのマイムタイプ
     */
    public abstract String getContentType();

    /**
     * このボデーパートを出力ストリームに書き込む。
     * @param out Writer　出力ストリーム。
     * @throws EmailException 出力ストリーム中のデータが正しくない或いは発生したエラー
     */
    public abstract void writeTo(Writer out) throws EmailException;
}
