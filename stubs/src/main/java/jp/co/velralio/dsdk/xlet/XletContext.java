/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.xlet.XletContext): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.xlet;

import java.util.HashMap;
import java.util.Map;
import jp.co.velralio.dsdk.panel.Container;

/**
 * What an Xlet gets from its starter: the xlet properties exactly as the starter set them
 * (jp.co.velralio.dsdk.xlet.home, .installedPath, .productID, .args, .bundleContext,
 * .threadGroup, .state) and the panel container it draws in.
 */
public class XletContext {

    public static final String STATE = "jp.co.velralio.dsdk.xlet.state";

    private final Map properties = new HashMap();

    private final Container container;

    public XletContext(Container container) {
        this.container = container;
    }

    public Object getXletProperty(String key) {
        synchronized (properties) {
            return properties.get(key);
        }
    }

    public void setXletProperty(String key, Object value) {
        synchronized (properties) {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value);
            }
        }
    }

    public Container getContainer() throws UnavailableContainerException {
        if (container == null) {
            throw new UnavailableContainerException("no panel container");
        }
        return container;
    }

    /** The Xlet tells its manager that it has ended. */
    public void notifyDestroyed() {
        setXletProperty(STATE, XletStateEnum.DESTROYED);
    }
}
