/*
 * Builds a screen on a background thread as soon as a subclass instance is constructed, and keeps
 * it hidden until asked to show it. The constructor starts CacheCreateThread, which calls the
 * subclass's create() and stores the result. ready() and destroy() join that thread before reading
 * the stored screen. CacheScreen ignores plain showGUI and turns destroyGUI into hiding, so only
 * showCacheGUI and destroyCacheGUI really show or free it.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;

/**
 * キャッシュ.
 * 
 */
public abstract class ScreenCache {
    /** boolean. */
    protected static final boolean SHOWGUI_WHEN_CACHE = true;
    /** CacheCreateThread. */
    private CacheCreateThread   cacheThread;

    /** CacheScreen. */
    private CacheScreen         cacheScreen = null;

    /**
     * キャッシュCreateThread.
     * 
     */
    private final class CacheCreateThread extends Thread {
        /**
         * 非同期で表示する画面のキャッシュを作成する処理.
         */
        public final void run() {
            try {
                // Any Throwable from create() is printed and leaves cacheScreen null, which
                // ready() then reports as false.
                storeCacheScreen(create());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }

    /**
     * 新規ScreenCache.
     */
    public ScreenCache() {
        this.cacheThread = new CacheCreateThread();
        this.cacheThread.start();
    }

    /**
     * 画面のキャッシュを作成終了するまで待つ処理.
     */
    private void awaitCreation() {
        try {
            // Blocks until the creation thread ends; an interrupt ends the wait early, possibly
            // before the screen is stored.
            this.cacheThread.join();
        } catch (InterruptedException ie) {
        }
    }

    /**
     * 画面（CacheScreen）を保持して返す.
     * 
     * @return CacheScreen
     */
    private CacheScreen storeCacheScreen(CacheScreen screen) {
        this.cacheScreen = screen;
        return screen;
    }

    /**
     * 非同期で表示する画面のキャッシュができたかを判定処理.
     * 
     * @return キャッシュができている場合true
     */
    public synchronized boolean ready() {
        awaitCreation();
        if (this.cacheScreen != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * キャッシュした画面を表示する.
     * 
     */
    public synchronized void show() throws UIFrameworkException {
        // Does not wait for the creation thread, so calling ready() first ensures the stored
        // screen, not null, is passed to the subclass.
        show(this.cacheScreen);
    }

    /**
     * キャッシュ破棄処理.
     */
    public synchronized void destroy() {
        awaitCreation();
        if (this.cacheScreen != null) {
            // Uses destroyCacheGUI because destroyGUI on a CacheScreen only hides it.
            this.cacheScreen.destroyCacheGUI();
            this.cacheScreen = null;
        }
    }
    
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * キャッシュする画面を作成する.
     */
    protected abstract CacheScreen create();

    /**
     * UIフレームワークシステムに依頼する画面表示.
     * 
     * @param screen
     */
    protected abstract void show(CacheScreen screen) throws UIFrameworkException;

    /**
     * 非同期で表示する画面である.
     * 
     */
    public class CacheScreen extends Screen {

        /** 排他用オブジェクト. */
        private Object lock           = new Object();
        /** キャッシュ破棄済みフラグ. */
        private boolean cacheDestroyed = false;

        /**
         * 新規CacheScreen.
         * 
         * @param sceneCode
         *            画面コード
         * @param screenXML
         *            XMLファイル
         */
        public CacheScreen(String sceneCode, String screenXML)
                throws UIFrameworkException {
            super(sceneCode, screenXML);
        }

        /**
         * 画面用リソースを解放を呼び出された時の動作設定.
         */
        public void destroyGUI() {
            synchronized (lock) {
                // Until destroyCacheGUI sets the flag, a framework request to free the screen only
                // hides its top window and repaints it.
                if (! cacheDestroyed) {
                    // キャッシュ破棄前は画面を非表示にするだけにする
                    UIPartsView parentScreen = (UIPartsView) getTopWindow();
                    parentScreen.setVisible(false);
                    ((UIParts) getTopWindow()).repaint();
                }
            }
        }
        
        /**
         * showGUIでは何もしない.
         */
        public void showGUI() {
            //コードを実行しないようにするためshowGUIをオーバーライドさせる
        }
        
        /**
         * CacheScreenの表示処理.
         */
        public void showCacheGUI() {
            // Calls Screen.showGUI directly, bypassing this class's empty override.
            super.showGUI();
        }
        
        /**
         * CacheScreenの破棄処理.
         */
        public void destroyCacheGUI() {
            synchronized(lock) {
                super.destroyGUI();
                // Set under the same lock that destroyGUI checks, so a later destroyGUI call does
                // nothing.
                cacheDestroyed = true;
            }
        }
    }
}
