package jp.co.velralio.xgp.common.messagebus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * This class relays messages.
 * 
 */
public class MessageBus implements MessageSender, MessageTransfer {

    /**
     * Stores the system status history.
     */
    private List        history            = new ArrayList();

    /**
     * Holds the current system status.
     */
    private static String systemStatus = "NotRun";

    /**
     * Holds the component that owns the current exclusion.
     */
    private static String exclusionComponent = null;

    /**
     * Holds a bool value whether under processing.
     */
    private static boolean going = false;

    /**
     * Holds a bool value whether under exclusion.
     */
    private static boolean exclusion = false;

    /**
     * Holds a bool value whether <code>SHUTDOWN</code> has already been sent.
     */
    private boolean shutdownSent = false;

    /**
     * OWN.
     */
    private String componentName;

    /**
     * Stores MESSAGEBUS.
     */
    private Object[] messageBuses;

    /**
     * Stores UA name and storage to component name property.
     */
    private List messageBusNames;

    /**
     * Stores UA instances.
     * <p>&nbsp;&nbsp;Stores UA instances for MessageReceiver.
     */
    private WeakReference[] managers;

    /**
     * Stores the UA name list.
     */
    private String[]         managerNames;

    /**
     * MessageBusInfo object.
     */
    private MessageBusInfo messageBusInfo = null;


    /**
     * The last run result.
     */
    private String lastResult = ErrorData.SUCCESS;


    /**
     * Sets the system status.
     * <p>
     * @param status Status
     * @return the status that was set
     */
    public String setStatus(final String status) {

        // 受け取ったステータスを、自分のステータスとして登録する
        MessageBus.systemStatus = status;

        // 処理フラグと排他フラグを初期状態にする
        MessageBus.going = false;
        // Any status change also releases the exclusion lock and the in-progress flag, whichever
        // component held them.
        MessageBus.exclusion = false;
        MessageBus.exclusionComponent = null;

        return MessageBus.systemStatus;
    }

    /**
     * Sets "OWN" from the property file.
     * <p>
     * @param value "OWN" name
     */
    public void setComponentName(final String value) {

        this.componentName = value;
    }

    /**
     * Sets componentName property.
     * <p>&nbsp;&nbsp;Generate MessageBus array from stored componentName property.
     * <p>&nbsp;&nbsp;Stores the UA in UA name.
     * <p>
     * @param obList the component name property
     */
    public void setMessageBus(final ArrayList obList) {

        // MessageBus配列に格納する
        this.messageBuses = obList.toArray(new Object[obList.size()]);
    }

    /**
     * Sets componentName property.
     * <p>&nbsp;&nbsp;Stores managerNames from the componentName property.
     * <p>
     * @param stList the component name property
     */
    public void setMessageBusName(final ArrayList stList) {


        // メッセージバスネームリスト初期化
        this.messageBusNames = new ArrayList();

        // UA名称配列に格納する 
        String[] buses = (String[]) stList.toArray(new String[stList.size()]);

        // メッセージバスネームに格納する
        for (int j = 0; j < stList.size(); j++) {
            // The loop index here is the bus number used by deliver through indexOf, so the order
            // must match that of setMessageBus.
            this.messageBusNames.add(buses[j]);
        }
    }


    /**
     * Sets Manager to InterMediate after stored UA name and instance to the property file.
     * <p>&nbsp;&nbsp;Generate MessageBus array from stored Manager.
     * <p>&nbsp;&nbsp;Stores the UA in UA name.
     * <p>
     * @param obList the Manager list property
     */
    public void setManager(final ArrayList obList) {

        // UA配列に格納する 
        this.managers = new WeakReference[obList.size()];

        // Only weak references are kept, so a receiver that is collected elsewhere quietly stops
        // receiving messages.
        for (int i = 0; i < obList.size(); i++) {
            // ユーザエージェントインスタンス格納
            MessageReceiver mg = (MessageReceiver) obList.get(i);
            this.managers[i] = new WeakReference(mg);

            // MessageBus格納
            mg.setMessageBus(new WeakMessageBus(this));
        }
    }

    private MessageReceiver receiverAt(final int i) {

        try {
            // An index of -1 (no matching name) or an element that has been cleared yields null
            // here instead of an exception.
            return (MessageReceiver) this.managers[i].get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the Manager name list to the property file.
     * <p>Manager名称リスト（プロパティファイルから格納された）
     * <p>
     * @param obList Manager名称リスト
     */
    public void setManagerName(final ArrayList obList) {

        // サイジングを行う 
        this.managerNames = new String[obList.size()];

        // Manager名称配列に格納する 
        this.managerNames = (String[]) obList.toArray(this.managerNames);
    }

    /**
     * MessageBusInfo object.
     * <p>
     * @param mdi MessageBusInfo property
     */
    public void setMessageBusInfo(final MessageBusInfo mdi) {

        this.messageBusInfo = mdi;

    }

    /**
     * xgp.installPath/etc/MessageBusInfo.xml からメッセージバス設定を読み込む。
     * 引数は使用しない。
     * @param gc gc
     */
    public void setGlobalConfiguration(final GlobalConfiguration gc) {
        StringBuffer sb = new StringBuffer();
        String instapth = System.getProperty("xgp.installPath");
        // The path is normalized to end with a slash before the file name is appended; a missing
        // xgp.installPath property throws NullPointerException here.
        if (instapth.endsWith("/")) {
            sb.append(instapth);
        } else {
            sb.append(instapth).append("/");
        }
        sb.append("etc/MessageBusInfo.xml");
        this.messageBusInfo = new MessageBusInfo();
        this.messageBusInfo.load(sb.toString());
    }

    /**
     * 受信したメッセージをシステムログ（debugレベル）に出力する.
     */
    private void logReceived(final String note, final String messageBusName) {

        Calendar nw = Calendar.getInstance();
        SystemLogInfo info;                    // システムログ情報

        String level = "DEBUG";
        String source = "Message Bus";
        StringBuffer notebuf;
        notebuf = new StringBuffer().append("message(").append(note)
                                       .append(")")
                                       .append(" was received.");
        if (messageBusName != null) {
            notebuf.append("[").append(messageBusName)
                                       .append("]");
        }
        String sysnote = notebuf.toString();
        int errorCode = 11800000;

        // SystemLogInfoの設定を行う
        info = new SystemLogInfo();
        // 各種項目のセット
        info.setSource(source);                             // 発生ソース
        info.setComponentID("platform");                    // 発生コンポーネント
        info.setErrorCode(errorCode);                       // 個別情報２
        info.setNote(sysnote);                             // 個別情報３
        info.setRegistrationDate(nw);                       // 登録日付
        info.setLevel(level);                               // 個別情報１

        // Loggerの設定を行う
        Logger messageBusLog = Logger.getLogger(MessageBus.class.getName());

        // システムログの出力
        messageBusLog.debug(info);
    }


    /**
     * Send message upper for receiving (<code>setStatus</code>) object.
     * <p>
     * @param message Message
     * @return result of <code>passMessage </code> for next receiver
     */
    public String sendMessage(final String message) {

        //a new entry is written as a debug level log.
        //message("xxxxx") was received.
        logReceived(message, null);
        // The receipt is logged before the null check, so a null message is logged as
        // "message(null)".
        lastResult = ErrorData.SUCCESS;

        // メッセージがnull判定
        if (message == null) {
            lastResult = ErrorData.ERROR_BAD_MESSAGE;
            return lastResult;
        }

        // システム終了メッセージの場合
        if (message.equals("SHUTDOWN")) {
            // 既にSHUTDOWNが送信済みの場合
            if (this.shutdownSent) {
                lastResult = ErrorData.ERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN;
                return lastResult;
            }
            // SHUTDOWN送信済みフラグをTRUE
            this.shutdownSent = true;
            // 処理フラグをTRUE
            going = true;

            // メッセージ配信
            lastResult = deliver(message);

            // 処理フラグをFALSE
            going = false;

            // システム終了以外のメッセージの場合
        } else {

            // 排他制御中の場合
            if (exclusion) {
                lastResult = ErrorData.ERROR_EXCLUSION;
                return lastResult;
            } 
            // ディスパッチ処理し、命令(RUN〜)のステータス遷移を実行する
            lastResult = dispatch(message);

        }

        return lastResult;

    }

    /**
     * <code>sendMessage(String message) </code> with sender.
     * <p>&nbsp;&nbsp;sender means message sender for exclusion processing.
     *  <p>&nbsp;&nbsp;sender means also message sender when debug.
     * <p>
     * @param message Message
     * @param from sender component
     * @return result of <code>passMessage </code> for next receiver
     */
    public String sendMessage(final String message, final String from) {

        // senderがNULLの場合、senderなしのメソッドを実行する
        if (from == null) {
            return sendMessage(message);
        }

        //a new entry is written as a debug level log.
        //message("xxxxx") was received.
        logReceived(message, from);

        // メッセージがnull判定
        if (message == null) {
            lastResult = ErrorData.ERROR_BAD_MESSAGE;
            return lastResult;
        }

        // システム終了メッセージの場合
        if (message.equals("SHUTDOWN")) {

            // 既にSHUTDOWNが送信済みの場合
            if (this.shutdownSent) {
                lastResult = ErrorData.ERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN;
                return lastResult;
            }
            // SHUTDOWN送信済みフラグをTRUE
            this.shutdownSent = true;
            // 処理フラグをTRUE
            going = true;
            // メッセージ配信
            lastResult = deliver(message);
            // 処理フラグをFALSE
            going = false;

            // システム終了以外のメッセージの場合
        } else {

            // 排他制御中の場合
            if (exclusion) {
              // When the lock is held, only the component that took it may dispatch; every other
              // sender gets ERROR_EXCLUSION.
              if (exclusionComponent.equals(from)) {
                // ディスパッチ処理し、命令(RUN〜)のステータス遷移を実行する
                lastResult = dispatch(message);
              } else {
                    lastResult = ErrorData.ERROR_EXCLUSION;
              }
            } else {
                // 排他制御中でない場合，今の実行を排他制御中にするため情報格納
                exclusionComponent = from;
                // The lock is taken before dispatch and kept only if dispatch succeeds, so a
                // failed command leaves the bus unlocked.
                exclusion = true;
                // ディスパッチ処理し、命令(RUN〜)のステータス遷移を実行する
                lastResult = dispatch(message);
                if (!lastResult.equals(ErrorData.SUCCESS)) {    
                    exclusionComponent = null;
                    exclusion = false;
                }

            }
        }

       return lastResult;
    }

    //サブ関数群
    /** <PRE>
     *  (1)終了処理中・処理中ならエラーを返す
     *  (2)遷移可能か確認を行う
     *  (3)遷移可能なら配信 
     *  (4)処理が失敗した場合やイベントの場合はステータスを戻す</PRE>
     * <P>
     * @param message　指示されたコマンド
     * @return result of <code>deliver</code>
     */
    private String dispatch(final String message) {

        String retStatus = null;

        // 終了処理中ならERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWNを返す
        if (this.shutdownSent) {
            retStatus = ErrorData.ERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN;
            // 処理中ならERROR_GOING_ONを返す
        } else if (going) {
            retStatus = ErrorData.ERROR_GOING_ON;
        }

        //終了処理中もしくは実効中には何もできない
        if (retStatus != null) {
            lastResult = retStatus;
            return lastResult;
        }


        //処理結果を保存する
        String result = ErrorData.SUCCESS;

        //実行可能フラグ
        boolean flag = false;

        //コマンドを保存する
        String command = message;

        // 現在のステータスを保存する
        String status = this.systemStatus;

        Map map = new HashMap();

        // Without routing info, a command is accepted when it appears in MessageReceiver.Message,
        // and it is always treated as a "status" type and never as an event.
        if (messageBusInfo == null) {
            for (int i = 0; i < MessageReceiver.Message.length; i++) {
                if (command.equals(MessageReceiver.Message[i])) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                map.put("MESSAGE_FLAG", Boolean.valueOf("true"));
                map.put("MESSAGE_TYPE", "status");
            } else {
                map.put("MESSAGE_FLAG", Boolean.valueOf("false"));
                map.put("MESSAGE_TYPE", "status");
            }

        } else {
            //処理可能判定
            map = this.messageBusInfo.checkMessage(status, command);
        }

        //処理内容
        String type = (String) map.get("MESSAGE_TYPE");

        //処理可能判定
        flag = (Boolean) map.get("MESSAGE_FLAG");

        //処理可能の場合
        if (flag) {

            //現在の状態を履歴に登録する
            this.history.add(status);

            //履歴は最大10件
            if (this.history.size() > 10) {
                // At most the 10 newest previous states are kept; the oldest one is dropped first.
                this.history.remove(0);
            }

            //コマンド実行のため状態変更

            this.systemStatus = message;

            //処理中にする
            going = true;

            //処理実行
            result = deliver(command);

            //メッセージ配信結果をチェック
            if (result.equals(ErrorData.SUCCESS)) {
                //処理中解除
                going = false;
                //イベントの場合は履歴からステータスを取得する
                if (type.equals("event")) {
                    // 状態があるかの確認
                    if (this.history.size() != 0) {
                        // ステータスの変更
                        this.systemStatus = (String) this.history.get(this.history.size() 
                                                                     - 1);
                        // 履歴から状態を削除
                        this.history.remove(this.history.size() 
                        - 1);
                    } else {
                        // ステータスの変更　null?
                        this.systemStatus = null;
                    }
                }
            } else {
                //処理中解除
                going = false;
                //リターンコードがSUCCESS以外の場合は以前の状態に戻す
                this.systemStatus = (String) this.history.get(this.history.size() - 1);
                // 履歴から削除
                this.history.remove(this.history.size() - 1);
            }
        } else {
            //処理可能でない場合はエラーコードを返す
            result = ErrorData.ERROR_EXCLUSION;
        }

        return result;

    }

    /**
     * MessageBus matched in Manager or ntermediate name property.
     * between UA names which appear by <code>setManagerName(ArrayList obLsit) </code>
     * stored informations about message send to other UA at messageBuses.
     * <p>
     * @param message Message
     * @return result of <code>passMessage </code> for next receiver
     */
    private String deliver(final String message) {

        String result = null;

        //他のメッセージバスがない場合は自分のManagerへ配信
        if (messageBuses == null || messageBuses.length == 0) {
            result = deliverToManagers(message);
        } else {

            //以下はMsgBusを持っている場合の配信処理
            String messageName = message;

            //結果のリターンコード
            String returncode = ErrorData.SUCCESS;

            //送信先リスト
            List revlist = null;

            if (this.messageBusInfo != null) {
                //指定されたCommandの送信先情報を取得
                revlist = new ArrayList();
                //配信先取得
                revlist = this.messageBusInfo.getMessageBusNumber(messageName);
            }
            //配信先情報がない場合は、全てのサーバに送信する（デフォルト送信先）
            if (revlist == null || revlist.size() == 0) {
                //ArrayListの初期化
                revlist = new ArrayList();
                //送信先のサーバID
                for (int i = 0; i < this.messageBusNames.size(); i++) {
                    revlist.add(this.messageBusNames.get(i));
                }
                //自分にも送る
                revlist.add(this.componentName);
            }

            if (revlist != null && revlist.size() != 0) {
                //自分が設定されていない場合はエラー
                if (this.componentName == null) {
                    returncode = ErrorData.ERROR_BAD_FORMAT_FILE;
                } else {
                    //送信先が自分なら自分のManagerへ配信、他者なら他のメッセージバスへ送信
                    for (int i = 0; i < revlist.size(); i++) {
                        if (revlist.get(i).toString().equals(this.componentName)) {
                            //自分のManagerへ配信
                            returncode = deliverToManagers(messageName);
                            //エラーでリターン
                            if (!returncode.equals(ErrorData.SUCCESS)) {
                                break;
                            }
                        } else {
                            //送信先のペッキング
                            int busnum;
                            // A destination name that is not in messageBusNames gives -1 here and
                            // is reported as a bad routing file.
                            busnum = this.messageBusNames.indexOf(revlist.get(i).toString());
                            if (busnum < 0) {
                                returncode = ErrorData.ERROR_BAD_FORMAT_FILE;
                                break;
                            }
                            returncode = 
                             ((MessageTransfer) this.messageBuses[busnum]).passMessage(messageName);
                            if (!returncode.equals(ErrorData.SUCCESS)) {
                                break;
                            }
                        }
                    }
                }

            } else {
                returncode = ErrorData.ERROR_BAD_FORMAT_FILE;
            }

            result = returncode;
        }

        return result;

    }
    /** <PRE>
     * component name property matched Manager name property.
     * SHUTDOWN and message send L connected to Manager.
     * before RECV delivery to inside Manager in L.
     * <p>
     * @param message Message
     * @return result of <code>passMessage </code> for next receiver
     */
    private String deliverToManagers(final String message) {

        String result = new String(ErrorData.SUCCESS);

        String[] rcevManagerNames = null;

        //ルーティングファイルとのマッチングを行う
        if (null != this.messageBusInfo) {
            List manList = this.messageBusInfo.getComponentNumber(message
                                , this.componentName);
            
            if (null != manList) {
                rcevManagerNames = (String[]) manList.toArray(new String[manList.size()]);
            }
        }

        // rcevManagerNames が null 又は空の場合は、自分のコンポーネントの
        // 全Manager宛にする。
        if (null == rcevManagerNames || 0 == rcevManagerNames.length) {
            // When routing gives no match, every manager of this component receives the message.
            rcevManagerNames = this.managerNames;
        }

        // 送信先が存在するか？
        if (null != rcevManagerNames && rcevManagerNames.length > 0) {
            for (int i = 0; i < rcevManagerNames.length; i++) {
                int manPk = -1;
                String rcevMan = rcevManagerNames[i];

                // 送信先マネージャのペッキング
                if (null != this.managerNames) {
                    for (int j = 0; j < this.managerNames.length; j++) {
                        if (rcevMan.equalsIgnoreCase(this.managerNames[j])) {
                            manPk = j;
                            break;
                        }
                    }
                }

                try {
                    MessageReceiver mgr = receiverAt(manPk);
                    if (null != mgr) {
                        mgr.recvMessage(message);
                    }
                } catch (MessageBusException e) {
                    // A failure stops delivery for ordinary messages, but SHUTDOWN still reaches
                    // the remaining managers and then reports the error at the end.
                    if (!"SHUTDOWN".equals(message)) {
                        // SHUTDOWNの場合以外は処理を中断する
                        return ErrorData.ERROR_DESTINATION_MANAGER;
                    } else {
                        // SHUTDOWNの場合は最後までマネージャ宛に送る
                        result = ErrorData.ERROR_DESTINATION_MANAGER;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 他のメッセージバスから受け取ったメッセージを自分のManagerへ配信する.
     * <p>
     * @param message Message
     * @return result of <code>passMessage </code> for next receiver
     */
    public String passMessage(final String message) {

        return deliverToManagers(message);
    }



    /**
     * Exclusive control released directly from the class connected to MessageReceiver's ADMIN.
     * <p>
     * @param stFrom <code>sendMessage(String message, String from) </code> sender
     * @return result of lock/unlock
     */
    public boolean unlock(final String stFrom) {

        boolean un;
        if (exclusion) {
            //実行中で実行を依頼したコンポーネントとIDが違う場合
            if (!exclusionComponent.equals(stFrom)) {
                un = false;
                //そうでない場合
            } else {
                // 排他制御をOFFにする
                exclusion = false;
                // 排他を請け負ったコンポーネントのIDをクリアする
                exclusionComponent = null;
                un = true;
            }
            //排他がかかってない場合も解除を認める
        } else {
            // Unlocking with no lock held succeeds, so calling it more than once is harmless.
            un = true;
        }

        return un;
    }

    /**
     * Returns current system status.
     * <p>
     * @return systemStatus
     */
    public String getSystemStatus() {

        return MessageBus.systemStatus;
    }
}
