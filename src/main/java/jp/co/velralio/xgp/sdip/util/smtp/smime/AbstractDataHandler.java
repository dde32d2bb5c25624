/*
 * Base for data handlers that only store and report a Content-Type string; subclasses supply
 * writeTo, getContentType returns exactly what the constructor received, and the no-argument
 * constructor leaves it null.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.DataHandler;

/**
 * MIMEのデータタイプを保持する抽象クラスです。
 * データの種類を示す文字列を設定および取得します。
 * 
 */
abstract class AbstractDataHandler implements DataHandler {
    AbstractDataHandler() {
    }
    private String contentType;
    /**
     * データの種類を示す文字列を指定してインスタンスを生成します。
     * @param contentType データの種類
     */
    AbstractDataHandler(String contentType) {
        this.contentType = contentType;
    }
    /**
     * データの種類を取得します。
     * @return データの種類を示す文字列
     */
    public String getContentType() {
        return this.contentType;
    }
    public abstract void writeTo(Writer writer) throws EmailException;
}
