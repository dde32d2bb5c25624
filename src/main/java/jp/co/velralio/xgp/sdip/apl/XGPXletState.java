/*
 * Base for objects told of xlet lifecycle changes. Subclasses register in one shared static list,
 * and notifyXletState passes a STATE_ constant to changeState on each listener in registration
 * order.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.ArrayList;

import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;

public abstract class XGPXletState {

    /**
     * Registered listeners; also serves as the lock for both registration and delivery.
     */
    private static final ArrayList xletStateListeners = new ArrayList();

    public static final int STATE_INIT = 0;

    public static final int STATE_START = 1;

    public static final int STATE_PAUSE = 2;

    public static final int STATE_DESTROY = 3;

    public static final int STATE_RESUME_ACTIVE = 4;

    public static final int STATE_RESUME_PAUSE = 5;

    public static final int STATE_SUSPEND = 6;

    protected abstract void changeState(int state) throws AuthEventException;

    /**
     * Throws IllegalStateException for a null listener or one that is already registered.
     */
    public static void addXletStateListener(XGPXletState listener) {
        synchronized (xletStateListeners) {

            if (-1 == xletStateListeners.indexOf(listener) && null != listener) {
                xletStateListeners.add(listener);
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * A listener that throws does not stop delivery to later listeners; the error
     * is only printed.
     */
    public synchronized static void notifyXletState(int state) {

        // Delivery runs under the list lock, so a registration from another thread waits until
        // every listener has been called.
        synchronized (xletStateListeners) {
            try {
                XGPXletState listener;
                for (int i = 0; i < xletStateListeners.size(); i++) {

                    listener = (XGPXletState) xletStateListeners.get(i);
                    if (listener != null) {
                        try {
                            listener.changeState(state);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
