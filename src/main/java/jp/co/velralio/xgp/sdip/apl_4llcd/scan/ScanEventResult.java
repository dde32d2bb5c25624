/*
 * Wraps one scanner state event as an event kind, a continuation flag and a reason code, and
 * attaches the error display resource registered for that reason. A static table built once at
 * class load maps each reason constant to a ScanEventErrorResource. Each resource holds an error
 * code, a message resource ID and a success flag. A reason with no entry gets an empty resource
 * whose display check is false. Callers read the event and reason through getters and use the
 * resource to decide whether to show a message.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.Result;

/**
 *
 * ScanEventResultクラス<br>
 * ScanEventListenerで受信したイベントを管理<br>
 *
 */
public class ScanEventResult {

	/**
	 * Keyed by Integer reason values. Lookups use equals, so a newly boxed reason with the same
	 * value finds its entry. Each stored resource is shared by every result with that reason.
	 */
	private static Map errorResources = new HashMap();

	/**
	 * These defaults describe the idle event with no reason; every constructor overwrites them.
	 */
	private int event = EVENT_IDLE;

	private boolean continuance = false;

	private Integer reason = REASON_NONE;

	private ScanEventErrorResource errorResource = null;

	/**
	 * デフォルト理由<br>
	 */
	public static final Integer REASON_NONE = new Integer(100);

	/**
	 * マニュアルフェッド開始<br>
	 */
	public static final Integer REASON_MANUAL = new Integer(101);

	/**
	 * SADF開始
	 */
	public static final Integer REASON_SADF = new Integer(102);

	/**
	 * 紙ジャム
	 */
	public static final Integer REASON_JAM = new Integer(103);

	/**
	 * カバーオープン
	 */
	public static final Integer REASON_COVER_OPEN = new Integer(104);

	/**
	 * リフトアップ
	 */
	public static final Integer REASON_LIFT_UP = new Integer(105);

	/**
	 * その他のエラー
	 */
	public static final Integer REASON_OTHER_ERROR = new Integer(106);

	/**
	 * Scanning中<br>
	 */
	public static final Integer REASON_BUSY = new Integer(107);

	/**
	 * 原稿サイズ未定時でのイベント
	 */
	public static final Integer REASON_SIZE_UNKNOWN = new Integer(108);

	/**
	 * 原稿残り
	 */
	public static final Integer REASON_ORIGINAL_LEFT = new Integer(109);

	/**
	 * 原稿セット
	 */
	public static final Integer REASON_ORIGINAL_SET = new Integer(110);

	/**
	 * ダウン
	 */
	public static final Integer REASON_DOWN = new Integer(111);

	/**
	 * デバイス接続中
	 */
	public static final Integer REASON_CONNECTING_TO_DEVICE = new Integer(112);

	/**
	 * パラメータ不正
	 */
	public static final Integer REASON_ILLEGAL_PARAMETER = new Integer(201);

	/**
	 * スキャンパラメータ不正
	 */
	public static final Integer REASON_ILLEGAL_SCAN_PARAMETER = new Integer(202);

	/**
	 * クリア/ストップ
	 */
	public static final Integer REASON_CLEAR_STOP = new Integer(113);

	/**
	 * メモリフル
	 */
	public static final Integer REASON_MEM_FULL = new Integer(114);

	/**
	 * フレームサイズオーバー
	 */
	public static final Integer REASON_FRAME_SIZE_OVER = new Integer(115);

	/**
	 * 待機状態です。<br>
	 */
	public static final int EVENT_IDLE = 10;

	/**
	 * 読取開始<br>
	 */
	public static final int EVENT_START = 11;

	/**
	 * 読取再開<br>
	 */
	public static final int EVENT_CONTINUE_START = 12;

	/**
	 * 読取中断
	 */
	public static final int EVENT_PAUSED = 13;

	/**
	 * 読み取りが失敗終了
	 */
	public static final int EVENT_FAILED = 15;

	/**
	 * 読み取り完了
	 */
	public static final int EVENT_COMPLETED = 14;

	static {
		// This block runs after the constants above have been assigned, because static
		// initializers run in textual order. REASON_NONE maps to a resource with code 0, no
		// message ID and success true.
		errorResources.put(REASON_NONE, new ScanEventErrorResource());
		// Manual and SADF starts carry a message ID but count as success with code 0.
		errorResources.put(REASON_MANUAL, new ScanEventErrorResource(0, "SDIP_LCD_B185", true));
		errorResources.put(REASON_SADF, new ScanEventErrorResource(0, "SDIP_LCD_B185", true));
		// Example: reason 103 yields error code 40200100, its message ID and success false.
		errorResources.put(REASON_JAM, new ScanEventErrorResource(40200100, "SDIP_LCD_B247", false));
		errorResources.put(REASON_COVER_OPEN,
				new ScanEventErrorResource(40200101, "SDIP_LCD_B248", false));
		// Some reasons share values. Cover open and lift-up share code 40200101. Further down,
		// down and memory full, and the two illegal-parameter reasons, map to identical entries.
		errorResources.put(REASON_LIFT_UP, new ScanEventErrorResource(40200101,
				"SDIP_LCD_B248_1_B249", false));
		errorResources.put(REASON_OTHER_ERROR,
				new ScanEventErrorResource(40200102, "SDIP_LCD_B250", false));
		errorResources.put(REASON_BUSY, new ScanEventErrorResource(40200103, "SDIP_LCD_B251", false));
		errorResources.put(REASON_SIZE_UNKNOWN,
				new ScanEventErrorResource(40200104, "SDIP_LCD_B252", false));
		errorResources.put(REASON_ORIGINAL_SET,
				new ScanEventErrorResource(40200105, "SDIP_LCD_B253", false));
		errorResources.put(REASON_ORIGINAL_LEFT,
				new ScanEventErrorResource(40200106, "SDIP_LCD_B254", false));
		errorResources.put(REASON_DOWN, new ScanEventErrorResource(40200107, "SDIP_LCD_B255", false));
		errorResources.put(REASON_CONNECTING_TO_DEVICE,
				new ScanEventErrorResource(40200108, "SDIP_LCD_B256", false));
		errorResources.put(REASON_ILLEGAL_PARAMETER,
				new ScanEventErrorResource(40200109, "SDIP_LCD_B258", false));
		errorResources.put(REASON_ILLEGAL_SCAN_PARAMETER,
				new ScanEventErrorResource(40200109, "SDIP_LCD_B258", false));
		errorResources.put(REASON_CLEAR_STOP,
				new ScanEventErrorResource(40200111, "SDIP_LCD_B187", false));
		errorResources.put(REASON_MEM_FULL, new ScanEventErrorResource(40200107, "SDIP_LCD_B255", false));
		errorResources.put(REASON_FRAME_SIZE_OVER,
				new ScanEventErrorResource(40200110, "SDIP_LCD_B260", false));
	}

	/**
	 * コンストラクタです。<br>
	 * @param event イベント種別です
	 * @param continuance 実行コンテキストです
	 * @param reason 中断した要因です
	 */
	public ScanEventResult(final int event, final boolean continuance, final Integer reason) {
		this.event = event;
		this.continuance = continuance;
		this.reason = reason;
		// An unknown or null reason finds no entry and gets an empty resource, so getErrorResource
		// never returns null.
		this.errorResource = (ScanEventErrorResource) errorResources.get(this.reason);
		if (errorResource == null) {
			this.errorResource = new ScanEventErrorResource();
		}
		// Each construction prints its arguments to standard output.
		System.out.println("[XG-SD]ScanEventResult : event=" + event
						+ ", isContinuance=" + continuance
						+ ", reason=" + reason);
	}

	/**
	 * コンストラクタです。<br>
	 * @param result DSDKスキャナー種別のイベント結果<br>
	 */
	public ScanEventResult(final Result result) {
		// The raw reason is boxed here so the table lookup matches by value.
		this(result.getEvent(), result.getResultCode(), new Integer(result.getReason()));
	}

	/**
	 * 変数 { event } へのgetterです。<br>
	 * @return {@link #event}
	 */
	public int getEvent() {
		return this.event;
	}

	/**
	 * イベントの対するエラー表示リソースが定義されているか否かを判定します。<br>
	 * @return true : 定義されている | false : 定義されていない
	 */
	public boolean hasDisplayResource() {
		// True only when the reason had a table entry with a message ID; reason 100, for example,
		// gives false.
		return errorResource.hasDisplayResource();
	}

	/**
	 * 実行コンテキストの判定処理<br>
	 * @return 継続状態
	 */
	public boolean isScanContinuance() {
		return continuance;
	}

	/**
	 * エラー理由を取得します。<br>
	 * @return エラー理由
	 */
	public Integer getErrorReason() {
		return reason;
	}

	/**
	 * エラー表示リソースを取得します。<br>
	 * @return エラー表示リソース
	 */
	public ScanEventErrorResource getErrorResource() {
		// For a known reason this returns the instance stored in the table, the same object given
		// to every result with that reason.
		return this.errorResource;
	}
}
