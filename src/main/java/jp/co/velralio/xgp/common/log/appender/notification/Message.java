package jp.co.velralio.xgp.common.log.appender.notification;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.LogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;

/**
 * {@link Message}は、通知Appenderにおいて、送信メッセージ単位のメッセージクラスです。<br>
 * <p>
 * {@link LogInfo}を保持し、{@link Message#setTarget(int)}にて対象とするSenderをマスクにセットし、
 * {@link Message#done(int)}にて処理済みのSenderをマスクから外します。
 * </p>
 *
 */
public class Message {
    
    /** ログ情報 */
    private LogInfo logInfo = null;
    
    /** 送信先を示すマスク */
    private int targetMask = 0x00000000;

    /** 異常を示す詳細ログ（SdipDetailLogInfo）のリスト */
    private List errorDetailLogList = new ArrayList();
    
    /**
     * 指定ログ情報でMessageオブジェクトを構築
     * 
     * @param logInfo
     *            ログ情報
     */
    public Message(LogInfo logInfo) {
        if( null == logInfo ) {
            throw new NullPointerException();
        }

        this.logInfo = logInfo;
    }
    
    /**
     * ログ情報を保護します。<br>
     * ログ情報をコピーで置き換えて保護します。
     * 
     * @return 保護されたインスタンス自身
     */
    public Message protect() {
        logInfo = logInfo.shallowCopy();

        return this;
    }
    
    /**
     * 注入されたMessageのログ情報オブジェクトを返します。
     * 
     * @return ログ情報
     */
    public Object getMessage() {
        return this.logInfo;
    }
    
    /**
     * インデックスns は、0を最下位ビットとして数えて、 n 番目のビットを指します。 指定するビットが設定されます。<br>
     * 
     * @param ns データ番号
     */
    public void setTarget(int ns) {
        this.targetMask |= bitValues[ns];
    }
    
    /**
     * インデックスns は、0を最下位ビットとして数えて、 n 番目のビットを指します。 マスク値の該当ビットが設定されていれば 当該ビットを対象として持つことになります。<br>
     * 
     * @param ns データ番号
     * @return true：持つ false：持たない
     */
    public boolean isTarget(int ns) {
        if( 0 != (this.targetMask & bitValues[ns]) ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * インデックスns は、0を最下位ビットとして数えて、 n 番目のビットを指します。 マスクの当該ビットをクリアします。<br>
     * 
     * @param ns データ番号
     */
    public void done(int ns) {
        this.targetMask &= ~bitValues[ns];
    }
    
    /**
     * マスクが全てクリアされているのを確認することで、インスタンス処理の完了を確認します。
     * 
     * @return true：完了 false：未完了
     */
    public boolean isDone() {
        if( this.targetMask == 0 ) {
            return true;
        }
        return false;
    }
    
    /**
     * 詳細ログを追加します。失敗（ステータス "fail"）の詳細ログのみ保持します。
     * 
     * @param detailLog 詳細ログ（null は無視します）
     */
    public void updateDetailLogList(SdipDetailLogInfo detailLog) {
        if (null != detailLog && SdipDetailLogInfo.STATUS_FAIL.equals(detailLog.getStatus())) {
            this.errorDetailLogList.add(detailLog);
        }
    }

    /**
     * 異常を示す詳細ログのリストを返します。
     * 
     * @return SdipDetailLogInfo のリスト
     */
    public List getErrorDetailLogList() {
        return this.errorDetailLogList;
    }

    // マスク操作のためのテーブル
    private int[] bitValues = { 0x00000001, 0x00000002, 0x00000004,
            0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080,
            0x00000100, 0x00000200, 0x00000400, 0x00000800, 0x00001000,
            0x00002000, 0x00004000, 0x00008000 };
}
