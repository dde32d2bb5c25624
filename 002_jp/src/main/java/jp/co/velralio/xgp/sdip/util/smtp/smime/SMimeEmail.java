/*
 * Sends a mail after passing it through an ordered chain of manipulators such as encryption or
 * splitting. send starts from the single message produced by the superclass. It hands each
 * manipulator the previous one's output together with a per-send context map and a
 * TempFileManager. It then sends every resulting message and totals their counts. Temporary files
 * created through that manager are removed when sending finishes or fails, unless deletion has
 * been switched off.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.sdip.util.smtp.Email;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;

/**
 * メール送信インタフェースを提供するクラスです。
 * メールの加工もインプリします。
 * 
 */
public class SMimeEmail extends Email {
    private boolean deleteTempFile = true;
    private TempFileManager tempFileManager;
    private ArrayList manipulators = new ArrayList();
    private int count;
    
    /**
     * 一時ディレクトリとしてシステムプロパティで取得された一時ファイルのディレクトリを設定して初期化します。
     * @param address メールサーバのアドレス
     * @param protocol メールサーバのプロトコル
     * @param domain 接続のドメイン
     */
    public SMimeEmail(String address, int protocol, String domain) {
        this(address, protocol, domain, new File(System.getProperty("java.io.tmpdir")));
    }
    
    /**
     * 指定された一時ディレクトリを設定して初期化します。
     * @param address メールサーバのアドレス
     * @param protocol メールサーバのプロトコル
     * @param domain 接続のドメイン
     * @param tempDir 一時ディレクトリ
     */
    public SMimeEmail(String address, int protocol, String domain, File tempDir) {
        super(address, protocol, domain);
        this.tempFileManager = new TempFileManager(tempDir);
    }
    
    /**
     * 一時ファイルの削除フラグを取得します。
     * @return 一時ファイルの削除が必要なら真
     */
    public boolean isDeleteTempFile() {
        return deleteTempFile;
    }
    
    /**
     * 一時ファイル削除フラグを設定します。
     * @param deleteTempFile 一時ファイルを削除する場合は真
     */
    public void setDeleteTempFile(boolean deleteTempFile) {
        this.deleteTempFile = deleteTempFile;
    }
    
    /**
     * Returns the total of getCount() over the messages of the last send that completed; it is 0
     * before any send and stays unchanged when a send throws.
     */
    public int getCount() {
        return count;
    }
    
    /**
     * メールを加工するためのマニピュレータを設定します。
     * 暗号化等ができます。
     * @param manipulator MailManipulator
     */
    public void addMailManipulator(MailManipulator manipulator) {
        manipulators.add(manipulator);
    }
    
    /**
     * メールを送信します。
     * 設定されたマニピュレータに従ってメールを加工後メールを送信します。
     * @throws EmailException
     */
    public void send() throws EmailException {
        try {
            MailMessage[] messages = {getMailMessage()};
            // A fresh map for each send, shared by all manipulators in this call so they can pass
            // values to later ones.
            Map context = new HashMap();
            for (Iterator iter = manipulators.iterator(); iter.hasNext(); ) {
                MailManipulator manipulator = (MailManipulator)iter.next();
                messages = manipulator.manipulate(messages, context, tempFileManager);
            }
            int count = 0;
            for (int i=0; i<messages.length; i++) {
                messages[i].send();
                count += messages[i].getCount();
            }
            this.count = count;
        } finally {
            // This runs even when manipulation or sending fails; with the flag false the files
            // stay on disk and remain in the manager's list.
            if (isDeleteTempFile()) {
                tempFileManager.deleteTempFiles();
            }
        }
    }
}
