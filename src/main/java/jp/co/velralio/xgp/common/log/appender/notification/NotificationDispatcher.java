/*
 * Builds notification messages from log records and hands batches of them to a fixed set of
 * pluggable senders, each identified by its index in the configured list. The constructor creates
 * every sender by class name and initializes it with the configuration and a spool directory under
 * the xgp.dataPath system property. buildMessage marks which sender indexes want a record and may
 * attach the job's detail log lines. dispatch then opens, feeds and closes each sender in index
 * order, and afterwards removes from the caller's list each message that reports done, so
 * unfinished ones remain for a later call.
 */
package jp.co.velralio.xgp.common.log.appender.notification;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.LogInfo;

final class NotificationDispatcher {

    private File spoolDir = null;

    /** 通知送信部 */
    private NotificationSender[] senders = null;

    /** 通知設定 */
    private Configuration config = null;

    public NotificationDispatcher(Configuration config, List senderList) {
        try {
            this.config = config;
            this.spoolDir = new File(System.getProperty("xgp.dataPath"),
                                     "tmp/notification-appender");
            this.senders = new NotificationSender[senderList.size()];
            for (int i = 0; i < this.senders.length; i++) {
                String className = (String)senderList.get(i);
                this.senders[i] =
                    (NotificationSender)Class.forName(className).newInstance();
                this.senders[i].init(config, this.spoolDir);
            }
        } catch (Exception e) {
            // Any failure to load, instantiate or initialize a sender abandons construction with
            // an IllegalStateException that carries no cause.
            this.senders = null;
            throw new IllegalStateException();
        }
    }

    public final Message buildMessage(LogInfo log) {
        try {
            Message message = new Message(log);
            int i = 0;
            // Index i is the sender's identity in every Message call (setTarget, isTarget, done)
            // and in open, send and close, so the order of senderList fixes these numbers.
            for (i = 0; i < this.senders.length; i++) {
                if (this.senders[i].isTargetMessage(log)) {
                    message.setTarget(i);
                }
            }
            // A message that already reports done right after targeting is not worth sending, so
            // null is returned for it.
            if (message.isDone()) {
                return null;
            }
            // The job's detail log lines are read once, when its message is built.
            if (this.config.addDetailLog()) {
                try {
                    new DetailLogReader().addDetailLogInfo(Collections.singletonList(message));
                } catch (Exception e) {
                    // The message is sent without detail lines.
                }
            }
            return message.protect();
        } catch (Exception e) {
            // Any failure while building yields null, the same result as a record with nothing to
            // send.
            return null;
        }
    }

    public final void dispatch(List messageList) {
        for (int i = 0; i < this.senders.length; i++) {
            try {
                // When open returns false, the else branch marks every message done for this index
                // without sending anything.
                if (this.senders[i].open(i)) {
                    Iterator itr = messageList.iterator();
                    while (itr.hasNext()) {
                        Message message = (Message)itr.next();
                        if (message.isTarget(i)) {
                            this.senders[i].send(i, message);
                        }
                    }
                } else {
                    Iterator itr = messageList.iterator();
                    while (itr.hasNext()) {
                        Message message = (Message)itr.next();
                        message.done(i);
                    }
                }
            } catch (Exception e) {
                // 送信に失敗しても次の送信部の処理を続ける
            } finally {
                try {
                    // close runs for every sender, even after open returned false or a send threw,
                    // and its own errors are ignored.
                    this.senders[i].close(i);
                } catch (Exception e) {
                }
            }
        }
        // The caller's list is pruned in place, so it must support Iterator.remove.
        Iterator itr = messageList.iterator();
        while (itr.hasNext()) {
            Message message = (Message)itr.next();
            if (message.isDone()) {
                itr.remove();
            }
        }
    }
}
