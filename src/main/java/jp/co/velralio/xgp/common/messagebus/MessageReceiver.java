package jp.co.velralio.xgp.common.messagebus;

/**
 * メッセージバスからメッセージを受信するためのI/Fです。
 * Stringによるメッセージの格納を定義しています。<BR>
 */
public interface MessageReceiver {

    /** LOCAL_INITボディ */
    public static final String LOCAL_INIT = "LOCAL_INIT";
    /** GLOBAL_INITボディ */
    public static final String GLOBAL_INIT = "GLOBAL_INIT";
    /**  START_SERVICEボディ */
    public static final String START_SERVICE = "START_SERVICE";
    /** STOP_SERVICEボディ */
    public static final String STOP_SERVICE = "STOP_SERVICE";
    /** RESUMEボディ */
    public static final String RESUME = "RESUME";
    /** SHUTDOWNボディ */
    public static final String SHUTDOWN = "SHUTDOWN";
     /** BACKUPボディ */
    public static final String BACKUP = "BACKUP";
    /** RESTOREボディ */
    public static final String RESTORE = "RESTORE";
    /** DOWNLOADボディ */
    public static final String DOWNLOAD = "DOWNLOAD";
    /** UPLOADボディ */
    public static final String UPLOAD = "UPLOAD";
    /** INITIALIZEボディ */
    public static final String INITIALIZE = "INITIALIZE";
    /** RECOVERYボディ */
    public static final String RECOVERY = "RECOVERY";
    /** MAINTENANCEボディ */
    public static final String MAINTENANCE = "MAINTENANCE";
    /** RELOADボディ */
    public static final String RELOAD = "RELOAD";
    /** RELOAD_LOCALボディ */
    public static final String RELOAD_LOCAL = "RELOAD_LOCAL";
    /** START_WEB_SERVICEボディ */
    public static final String START_WEB_SERVICE = "START_WEB_SERVICE";
    /** STOP_WEB_SERVICEボディ */
    public static final String STOP_WEB_SERVICE = "STOP_WEB_SERVICE";
    /** LOCKボディ */
    public static final String LOCK = "LOCK";
    /** UNLOCKボディ */
    public static final String UNLOCK = "UNLOCK";
    /** START_ENTRYボディ */
    public static final String START_ENTRY = "START_ENTRY";
    /** STOP_ENTRYボディ */
    public static final String STOP_ENTRY = "STOP_ENTRY";

    /** 有効な全メッセージ */
    public static final String [] Message = { LOCAL_INIT, GLOBAL_INIT,
        START_SERVICE, STOP_SERVICE, RESUME, SHUTDOWN, BACKUP, RESTORE,
        DOWNLOAD, UPLOAD, INITIALIZE, RECOVERY, MAINTENANCE,
        RELOAD, RELOAD_LOCAL, START_WEB_SERVICE, STOP_WEB_SERVICE,
        LOCK, UNLOCK, START_ENTRY, STOP_ENTRY };

    /**
     * メッセージバスを登録します。
     * @param messageSender メッセージ送信I/F となるMessageSenderを指定します。
     */
    void setMessageBus(MessageSender messageSender);

    /**
     * メッセージを受信します。
     * @param message メッセージ本体
     * @throws MessageBusException メッセージを受理できない場合
     */
    void recvMessage(String message) throws MessageBusException;

}
