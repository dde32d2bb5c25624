/*
 * Holds an error code, an optional message resource id and a success flag, with no setters.
 * ScanEventResult picks one of these per error reason from its static table. The no-argument form
 * means no error: code 0, no resource, and success true.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * スキャンイベントに関するエラー情報
 * 
 */
public class ScanEventErrorResource {
    // エラーコード
    private int errorCode = 0;

    // 表示メッセージ
    private String displayResource;

    // ジョブ継続状態
    private boolean success = true;

    /**
     * コンストラクタ デフォルトは正常状態
     */
    public ScanEventErrorResource() {
    }

    /**
     * コンストラクタ
     * 
     * @param errorCode
     * @param displayResource
     * @param success
     */
    public ScanEventErrorResource(int errorCode, String displayResource, boolean success) {
        this.errorCode = errorCode;
        this.displayResource = displayResource;
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDisplayResource() {
        return displayResource;
    }

    public boolean hasDisplayResource() {
        // The resource id is present only when it was given to the three-argument constructor.
        return (this.displayResource == null) ? false : true;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * リソースIDをキーにメッセージを取得する
     * 
     * @return
     */
    public String getDisplayMessage(String defaultString) {
        // Returns null when no resource id is set, ignoring defaultString. Otherwise defaultString
        // goes to the XgAppUtil lookup along with the id.
        String message = null;
        if (this.hasDisplayResource()) {
            message = XgAppUtil.getStringFromResourceIDStr(displayResource, defaultString);
        }
        return message;
    }
}
