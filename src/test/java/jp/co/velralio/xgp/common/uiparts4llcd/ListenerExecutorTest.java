package jp.co.velralio.xgp.common.uiparts4llcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jp.co.velralio.dsdk.simplepanel.event.KeyEvent;

import org.junit.Test;

/**
 * The 4-line panel's key dispatch to the shown windows.
 */
public class ListenerExecutorTest {

    /** A shown window whose handler fails on every key. */
    static class FailingWindow extends UIPartsWindowImpl {
        int keys;

        void dispatchAction(UIPartsActionEvent actionEvent) {
            keys++;
            throw new IllegalStateException("handler failed");
        }
    }

    @Test(timeout = 10000)
    public void windowRemovedAfterAFailedHandlerGetsNoMoreKeys() throws Exception {
        ListenerExecutor executor = ListenerExecutor.getInstance();
        FailingWindow window = new FailingWindow();
        window.show();
        try {
            executor.keyReleased(new KeyEvent(this, 1));
            fail("the handler's failure reaches the panel");
        } catch (IllegalStateException expected) {
        }
        executor.removeChildWindow(window);
        // the next key is taken once the dispatch of the first has ended
        while (!executor.startAction()) {
            Thread.sleep(5);
        }
        executor.endAction();
        executor.keyReleased(new KeyEvent(this, 1));
        assertEquals(1, window.keys);
    }
}
