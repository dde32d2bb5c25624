package jp.co.velralio.dsdk.framework.function.scan;

/**
 * <p>スキャン完了イベントクラス</p>
 */
public class ScanCompletedCountEvent {
    /** 完了数 */
    private int count = 0;

    /**
     * コンストラクタ
     *
     * @param value 完了数
     */
    public ScanCompletedCountEvent(int value) {
        // The value is stored as given; zero or negative values are not checked.
        this.count = value;
    }

    /**
     * カウント取得
     *
     * @return カウント
     */
    public int getCompletedCount() {
        return this.count;
    }
}
