/*
 * Presents the application lifecycle, property, capability and message interface while forwarding
 * every call unchanged to one implementation chosen at class initialization from the device's
 * display size. Return values and UnifiedClientException pass straight through from the delegate,
 * and no method adds checks, ordering or state of its own. Because the delegate is static, every
 * instance of this class drives the same underlying application, so lifecycle calls from separate
 * instances act on one object.
 */
package jp.co.velralio.xgp.sdip.apl.pdic;

import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.UCApplication;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;

public class XgSDiPApplication implements UCApplication {
    /**
     * Assigned only in the static block below; after a successful initialization it is never null.
     */
    static private UCApplication _application;
    // Pick the implementation that fits the device's display size
    static {
        // The DeviceInfo lookup sits outside the try, so a failure there propagates as it is
        // rather than becoming IllegalStateException; either way class initialization fails.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String displaySize;
        displaySize = deviceInfo.getDisplaySize();
        try {
            // Matching ignores case, so "4line" also picks the first class; null or any other
            // value picks the second.
            if(("4LINE").equalsIgnoreCase(displaySize)) {
                _application = (UCApplication)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl_4llcd.XgSDiPApplication").newInstance();
            } else {
                _application = (UCApplication)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl.XgSDiPApplication").newInstance();
            }
        } catch (Exception e) {
            // Class.forName, newInstance and the cast all throw Exception subclasses, so any of
            // them lands here; the original cause is discarded.
            throw new IllegalStateException();
        }
    }

    public void clearProperties() throws UnifiedClientException {
        _application.clearProperties();
    }

    public void createGUI() {
        _application.createGUI();
    }

    public void destory(boolean unconditional) throws UnifiedClientException {
        _application.destory(unconditional);
    }

    public String getApplicationId() {
        return _application.getApplicationId();
    }

    public String getApplicationName() {
        return _application.getApplicationName();
    }

    public String getApplicationVersion() {
        return _application.getApplicationVersion();
    }

    /**
     * The capabilityNames list and the returned Map are passed through untouched; their contents
     * are defined by the delegate.
     */
    public Map getCapabilities(List capabilityNames) {
        return _application.getCapabilities(capabilityNames);
    }

    public Map getProperties() throws UnifiedClientException {
        return _application.getProperties();
    }

    public Map getProperties(String[] propertyNames) throws UnifiedClientException {
        return _application.getProperties(propertyNames);
    }

    public List getPropertyNameList() throws UnifiedClientException {
        return _application.getPropertyNameList();
    }

    public String getPropertyValue(String propertyName) throws UnifiedClientException {
        return _application.getPropertyValue(propertyName);
    }

    public boolean hasGUI() {
        return _application.hasGUI();
    }

    public void initialize(XletContext xletContext) throws UnifiedClientException {
        _application.initialize(xletContext);
    }

    public void install() throws UnifiedClientException {
        _application.install();
    }

    public void pause() throws UnifiedClientException {
        _application.pause();
    }

    public void recieveLocalMessage(String message) throws UnifiedClientException {
        _application.recieveLocalMessage(message);
    }

    public void recieveMessage(String message) throws UnifiedClientException {
        _application.recieveMessage(message);
    }

    public void resumeActive() throws UnifiedClientException {
        _application.resumeActive();
    }

    public void resumePause() throws UnifiedClientException {
        _application.resumePause();
    }

    public void setProperties(Map properties) throws UnifiedClientException {
        _application.setProperties(properties);
    }

    public void setProperty(String name, String value) throws UnifiedClientException {
        _application.setProperty(name, value);
    }

    public void showGUI() {
        _application.showGUI();
    }

    public void start() throws UnifiedClientException {
        _application.start();
    }

    public void suspend() throws UnifiedClientException {
        _application.suspend();
    }

}
