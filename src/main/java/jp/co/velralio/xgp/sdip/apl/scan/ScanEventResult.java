/*
 * Wraps one scanner framework Result as an event id, a continuance flag and a reason. It attaches
 * the ScanEventErrorResource registered for that reason. A static table built at class load maps
 * each reason constant to an error code, a message resource id and a success flag. A reason
 * missing from the table gets a default no-error resource, so getErrorResource never returns null.
 * Every construction also prints the event, flag and reason to standard output.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.Result;

/**
 * スキャンイベントの結果
 * 
 * 各列挙値に対して、表示メッセージやエラーコードを持つ
 * 
 */
public class ScanEventResult {
    // イベント
    private int event = EVENT_IDLE;

    /** スキャン継続してよいか */
    private boolean continuance;

    // エラー要因
    private Integer errorReason = REASON_NONE;

    // エラーメッセージ
    private ScanEventErrorResource errorResource;
    /* in-progress reason */
    public static final Integer REASON_NONE = new Integer(100);
    /**
     * Reason values are boxed Integer objects because they serve as HashMap keys; lookups rely on
     * Integer.equals, not identity.
     */
    public static final Integer REASON_MANUAL = new Integer(101);
    public static final Integer REASON_SADF = new Integer(102);
    public static final Integer REASON_JAM = new Integer(103);
    public static final Integer REASON_COVER_OPEN = new Integer(104);
    public static final Integer REASON_LIFT_UP = new Integer(105);
    public static final Integer REASON_OTHER_ERROR = new Integer(106);
    public static final Integer REASON_BUSY = new Integer(107);
    public static final Integer REASON_SIZE_UNKNOWN = new Integer(108);
    public static final Integer REASON_ORIGINAL_SET = new Integer(110);
    public static final Integer REASON_ORIGINAL_LEFT = new Integer(109);
    public static final Integer REASON_DOWN = new Integer(111);
    public static final Integer REASON_CONNECTING_TO_DEVICE = new Integer(112);
    /**
     * Parameter-error reasons use the 200 range, apart from the 100-range in-progress reasons.
     */
    public static final Integer REASON_ILLEGAL_PARAMETER = new Integer(201);

    /** スキャンパラメータ不正 */
    public static final Integer REASON_ILLEGAL_SCAN_PARAMETER = new Integer(202);

    /** クリア・ストップ中 */
    public static final Integer REASON_CLEAR_STOP = new Integer(113);

    /** メモリフル */
    public static final Integer REASON_MEM_FULL = new Integer(114);

    /** 用紙サイズ外 */
    public static final Integer REASON_FRAME_SIZE_OVER = new Integer(115);

    /**
     * Filled once in the static initializer and only read afterwards, through the constructor's
     * lookup.
     */
    private static Map errorResourceMap;
    static {
        errorResourceMap = new HashMap();

        // 拡張を行わない場合、追加情報はnull
        errorResourceMap.put(REASON_NONE, new ScanEventErrorResource());
        // MANUAL and SADF are the only mapped reasons with success true and error code 0, so they
        // do not signal a job-stopping error.
        errorResourceMap.put(REASON_MANUAL, new ScanEventErrorResource(0, "SDIP_LCD_B185", true));
        errorResourceMap.put(REASON_SADF, new ScanEventErrorResource(0, "SDIP_LCD_B185", true));
        errorResourceMap.put(REASON_JAM, new ScanEventErrorResource(40200100, "SDIP_LCD_B247", false));
        // Codes are not unique per reason. COVER_OPEN and LIFT_UP share 40200101, DOWN and
        // MEM_FULL share 40200107 and a message, and both parameter reasons share 40200109 and a
        // message.
        errorResourceMap.put(REASON_COVER_OPEN,
                new ScanEventErrorResource(40200101, "SDIP_LCD_B248", false));
        errorResourceMap.put(REASON_LIFT_UP,
                new ScanEventErrorResource(40200101, "SDIP_LCD_B248_1_B249", false));
        errorResourceMap.put(REASON_OTHER_ERROR,
                new ScanEventErrorResource(40200102, "SDIP_LCD_B250", false));
        errorResourceMap.put(REASON_BUSY,
                new ScanEventErrorResource(40200103, "SDIP_LCD_B251", false));
        errorResourceMap.put(REASON_SIZE_UNKNOWN,
                new ScanEventErrorResource(40200104, "SDIP_LCD_B252_WVGA", false));
        errorResourceMap
                .put(REASON_ORIGINAL_SET, new ScanEventErrorResource(40200105, "SDIP_LCD_B253", false));
        errorResourceMap.put(REASON_ORIGINAL_LEFT, new ScanEventErrorResource(40200106, "SDIP_LCD_B254",
                false));
        errorResourceMap.put(REASON_DOWN,
                new ScanEventErrorResource(40200107, "SDIP_LCD_B255", false));
        errorResourceMap.put(REASON_CONNECTING_TO_DEVICE, new ScanEventErrorResource(40200108,
                "SDIP_LCD_B256", false));
        errorResourceMap.put(REASON_ILLEGAL_PARAMETER,
                new ScanEventErrorResource(40200109, "SDIP_LCD_B258", false));
        errorResourceMap.put(REASON_ILLEGAL_SCAN_PARAMETER,
                new ScanEventErrorResource(40200109, "SDIP_LCD_B258", false));
        errorResourceMap.put(REASON_CLEAR_STOP, new ScanEventErrorResource(40200111, "SDIP_LCD_B187",
                false));
        errorResourceMap.put(REASON_MEM_FULL, new ScanEventErrorResource(40200107,
                "SDIP_LCD_B255", false));
        errorResourceMap.put(REASON_FRAME_SIZE_OVER,
                new ScanEventErrorResource(40200110, "SDIP_LCD_B260", false));
    }

    /**
     * The reason is taken as given, including null, but only mapped reasons get a non-default
     * resource.
     */
    public ScanEventResult(int event, boolean continuance, Integer reason) {
        super();
        this.event = event;
        this.continuance = continuance;
        this.errorReason = reason;

        errorResource = (ScanEventErrorResource) errorResourceMap.get(this.errorReason);
        if (errorResource == null) {
            // Fallback for unmapped reasons, such as an unknown framework code: error code 0, no
            // message, success true.
            errorResource = new ScanEventErrorResource();
        }

        // ログ出力
        System.out.println("[XG-SD]ScanEventResult : event=" + this.event + ", isContinuance=" + this.continuance + ", reason="
                + this.errorReason);
    }


    public ScanEventResult(Result result) {
        // The framework result code is used as the continuance flag, and the int reason is boxed
        // for the table lookup.
        this(result.getEvent(), result.getResultCode(), new Integer(result.getReason()));
    }

    public int getEvent() {
        return event;
    }

    public boolean hasDisplayResource() {
        // Delegates to the resource, which is never null after construction.
        return this.errorResource.hasDisplayResource();
    }

    public boolean isScanContinuance() {
        return continuance;
    }

    public Integer getErrorReason() {
        return errorReason;
    }

    public ScanEventErrorResource getErrorResource() {
        return errorResource;
    }
    /* scan event */
    public static final int EVENT_IDLE = 10;
    /** スキャナーイベント：開始 */
    public static final int EVENT_START = 11;
    /** スキャナーイベント：継続開始 */
    public static final int EVENT_CONTINUE_START = 12;
    /** スキャナーイベント：中断 */
    public static final int EVENT_PAUSED = 13;
    /** スキャナーイベント：終了 */
    public static final int EVENT_COMPLETED = 14;
    /** スキャナーイベント：失敗 */
    public static final int EVENT_FAILED = 15;
}
