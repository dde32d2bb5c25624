package jp.co.velralio.xgp.common.log.appender.notification;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * {@link NotificationSender}は、通知Appenderの実装に依存する送信アルゴリズムを提供する客体です。
 *
 */
public interface NotificationSender {

    /**
     * インターフェース初期化メソッド<br>
     * 
     * @param configuration 初期化に利用する設定クラス
     * @param spoolDir スプールディレクトリ
     */
    public abstract void init(Configuration configuration, File spoolDir);

    /**
     * Messageの対象不対象を判定します。
     * @param message Message
     * @return true 対象 false 対象外
     */
    public abstract boolean isTargetMessage(Object message);

    /**
     * ディスパッチする準備処理を行います。<br>
     * 
     * @param index message順序
     * @return 有効化 true：有効 false：無効
     * @throws IOException
     *             エラー
     */
    public abstract boolean open(int index) throws IOException;

    /**
     * 指定したMessageを送信します。
     * 
     * @param ns
     *            Message順序
     * @param message
     *            表示用Message
     * @throws IOException
     *             送信に失敗した場合
     */
    public abstract void send(int ns, Message message) throws IOException;

    /**
     * インデックスindexのクローズ処理を行います。<br>
     * 
     * @param index
     *            Message順序
     * @throws IOException
     *             処理に失敗した場合
     */
    public abstract void close(int index) throws IOException;

    /**
     * メタデータ<br>
     * 
     * @param writer
     *            書き込み先
     * @throws IOException
     *             書き込みエラー
     */
    public abstract void writeMetadata(Writer writer) throws IOException;

    /**
     * 送信設定データ<br>
     * 
     * @param writer
     *            書き込み先
     * @param dateFormat
     *            ジョブデータ
     * @throws IOException
     *             書き込みエラー
     */
    public abstract void writeSetting(Writer writer, String dateFormat)
            throws IOException;

    /**
     * ユーザ設定データ<br>
     * 
     * @param writer
     *            書き込み先
     * @param items
     *            ユーザ設定リスト
     * @throws IOException
     *             書き込みエラー
     */
    public abstract void writeUserInput(Writer writer, List items)
            throws IOException;

    /**
     * 追加の開始点情報<br>
     * 
     * @return 追加の開始点情報
     */
    public abstract String getStartPoint();

    /**
     * 追加のフローエントリ<br>
     * 
     * @return 追加のフローエントリ
     */
    public abstract String getFlowEntry();

}
