/*
 * Checked exception that carries only a message string, so callers must catch or declare it.
 */
package jp.co.velralio.xgp.sdip.util.smtp.exception;

/* ************************************************************************************************
 * クラス名     : CustomClientException
 * 機能概要     : CustomClientException
 * 特記事項     : なし
 ************************************************************************************************ */
public class CustomClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message goes straight to Exception; no cause is stored.
     */
    public CustomClientException(String message) {
        super(message);
    }

}
