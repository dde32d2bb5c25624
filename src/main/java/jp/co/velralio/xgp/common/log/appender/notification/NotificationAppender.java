package jp.co.velralio.xgp.common.log.appender.notification;

import java.util.ArrayList;

import jp.co.velralio.xgp.common.log.types.LogInfo;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.pal.XGPRuntime;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * {@link NotificationAppender}は、通知Appenderのメソッドを提供する客体です。
 * <p>
 * ログメッセージを通知対象に応じて送信します。
 * </p>
 *
 */
public class NotificationAppender extends AppenderSkeleton {
    
    /** 送信元クラスリスト */
    private ArrayList senders = new ArrayList();
    
    /** 定期起動スレッド */
    private NotificationTriggerThread triggerThread = null;
    
    /** 初期処理済みフラグ */
    private boolean initialized = false;
    
    /** 設定クラス */
    private Configuration configuration = null;
    
    /** 送信キューオブジェクト */
    private NotificationDispatcher spooler = null;
    
    /** 未送信メッセージの保留キュー */
    private ArrayList pendingMessages = new ArrayList();
    
    /** 処理中のメッセージキュー */
    private ArrayList flushingMessages = new ArrayList();

    /**
     * (非 Javadoc)
     * 
     * @see org.apache.log4j.AppenderSkeleton#requiresLayout()
     */
    public boolean requiresLayout() {
        return false;
    }

    /**
     * 通知アプリの設定クラス名を注入します。
     * 
     * @param cln
     *            設定クラス名
     */
    public void setConfiguration(String cln) {
        try {
            // Class生成
            this.configuration = (Configuration) Class.forName(cln)
                    .newInstance();

        } catch( Exception e ) {
            this.configuration = null;
        }
    }
    
    /**
     * 発送先クラス名を注入します。
     * 
     * @param cln
     *            発送先クラス名
     */
    public void setSender0(String cln) {
        this.senders.add(cln);
    }
    
    /**
     * 発送先クラス名を注入します。
     * 
     * @param cln
     *            発送先クラス名
     */
    public void setSender1(String cln) {
        this.senders.add(cln);
    }
    
    /**
     * 発送先クラス名を注入します。
     * 
     * @param cln
     *            発送先クラス名
     */
    public void setSender2(String cln) {
        this.senders.add(cln);
    }
    
    /**
     * 発送先クラス名を注入します。
     * 
     * @param cln
     *            発送先クラス名
     */
    public void setSender3(String cln) {
        this.senders.add(cln);
    }
    
    /**
     * 発送先クラス名を注入します。
     * 
     * @param cln
     *            発送先クラス名
     */
    public void setSender4(String cln) {
        this.senders.add(cln);
    }
    
    /**
     * keepJobOnWork属性を処理します。
     * @param value 使用時に"1"
     */
    public void setKeepJobOnWork(String value) {
        // 使用時のみ有効
        if( true == value.trim().equalsIgnoreCase("1") ) {
            PutJob.setKeepJobOnWork(true);
        }
    }
    
    /**
     * log4j.xmlでの項目読み込み完了時に、定期起動スレッドの生成と起動が行なわれます。
     */
    public void activateOptions() {
        // Configurationクラスなし
        if( null == this.configuration ) {
            System.out
                    .println("NotificationAppender: No configuration class.");
            // 中止
            return;
        }
        
        // Sendersなし
        if( 0 == this.senders.size() ) {
            this.senders = null;
            
            System.out.println("NotificationAppender: No sender class.");
            // 中止
            return;
        }
        
        // 送信スレッド生成
        this.triggerThread = new NotificationTriggerThread(this,
                this.configuration.getInterval());
        
        // シャットダウンフック作成
        XGPRuntime.addShutdownHook(new Thread() {
            
            /** 停止対象の定期起動スレッド */
            private NotificationTriggerThread triggerThread = null;
            
            {// イニシャライザ
                triggerThread = NotificationAppender.this.triggerThread;
            }
            
            public final void run() {
                // 停止フラグ
                this.triggerThread.halt();
                // 強制起動
                this.triggerThread.interrupt();
            };
        });

        // スレッドスタート
        this.triggerThread.start();
    }
    
    /**
     * スレッドを終了させます。
     */
    public void close() {
        
        if( null != this.triggerThread ) {
            // 停止フラグ
            this.triggerThread.halt();
            // 強制起動
            this.triggerThread.interrupt();
        }
    }
    
    /**
     * 送信キューオブジェクトを生成します。
     * @exception IllegalStateException
     *            送信キューオブジェクト生成に失敗した場合
     */
    private synchronized void initialize() throws IllegalStateException {
        
        // すでに初期処理済みなら何もしない
        if( true == this.initialized ) {
            return;
        }
        
        // 設定クラスなし
        if( null == this.configuration ) {
            throw new IllegalStateException();
        }
        
        if( null == this.spooler ) {
            // spoolerを生成初期化する
            try {
                this.spooler = new NotificationDispatcher(this.configuration,
                        this.senders);
                
                // もう senders不要
                this.senders = null;
                
            } catch( Exception e ) {
                this.spooler = null;
                
                throw new IllegalStateException();
            }
        }
        
        // 初期化済みとする
        this.initialized = true;
    }
    
    /**
     * ログメッセージを受領して未送信キューに加えます。
     * 
     * @param logEvent
     *            ログデータ
     */
    protected void append(LoggingEvent logEvent) {
        try {
            // 初期処理
            this.initialize();
        } catch( Exception e ) {
            return;
        }
        // リモートサイトが設定されている場合は append しない
        String[] remotesrc = this.configuration.getStringArray(
                "common.remoteSites",
                null);
        
        if( null != remotesrc && 0 < remotesrc.length ) {
            return;
        }
        
        try {
            LogInfo logInfo = (LogInfo) logEvent.getMessage();
            
            // メッセージを組み立てる
            Message message = this.spooler.buildMessage(logInfo);
            if( null == message ) {
                // 不要なら抜ける
                return;
            }
            
            synchronized( this.pendingMessages ) {
                // メッセージを保留キューに積む
                this.pendingMessages.add(message);

                // 数が多いなら定期起動スレッドを起こす
                if( this.pendingMessages.size() >= this.configuration
                        .getMaxSpoolSize() ) {
                    this.triggerThread.interrupt();
                }
            }

        } catch( ClassCastException e ) {
            // {@link LogInfo}ではない
        } catch( Exception e ) {
            // その他の例外は無視する
        }
    }
    
    /**
     * 送信処理ルーチンです。<br>
     * 保留メッセージを処理中キューに移し、送信キューオブジェクトに渡します。
     */
    public void flush() {
        
        // 保留メッセージを追加
        synchronized( this.pendingMessages ) {
            this.flushingMessages.addAll(this.pendingMessages);
            
            // 保留メッセージはクリア
            this.pendingMessages.clear();
        }
        
        // もうやることない？
        if( 0 == this.flushingMessages.size() ) {
            return;
        }
        
        // エネルギーコントロールオブジェクト生成
        XGPEnergyControl energyControl = new XGPEnergyControl();

        boolean locked = false;
        try {
            // スリープ抑制
            energyControl.lock();
            locked = true;

            // 初期処理
            this.initialize();

            // 送信処理
            this.spooler.dispatch(this.flushingMessages);

        } catch( IllegalStateException e ) {
            // initialize()の例外 処理しない
        } finally {
            if( locked ) {
                try {
                    // スリープ抑制を解除
                    energyControl.unlock();
                } catch( Exception e ) {
                }
            }
        }
    }
    
}
