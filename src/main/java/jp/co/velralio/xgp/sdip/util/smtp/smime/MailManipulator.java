package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.util.Map;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;

/**
 * メールを加工するインタフェースです。
 * メールの加工を行うため、当インタフェースを実装することで、マニピュレータを実装することができます。
 * 
 */
public interface MailManipulator {
    /**
     * メールを加工します。
     * 加工の仕様によっては、渡された引数のメールを複数件返すことも可能です。
     * @param mailMessages メールメッセージ
     * @param properties メールの処理に必要なプロパティを設定します。一回のメール送信処理プロセスで使用されるこのオブジェクトは同一なので、そのプロセスにおいて複数のMailManipulatorで共有されます。
     * @param fileManager ファイルを作成するためのインタフェースです。
     * @return 加工後のメール
     * @throws EmailException メール操作例外
     */
    public MailMessage[] manipulate(MailMessage[] mailMessages, Map properties, FileManager fileManager) throws EmailException;
}
