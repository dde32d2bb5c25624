/*
 * Relays message-bus traffic to a receiver implementation picked once, when the class is
 * initialized, from the device's display size; every instance forwards to that one shared
 * receiver.
 */
package jp.co.velralio.xgp.sdip.apl.pdic;

import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.uc.DeviceInfo;

public class SystemMessageReceiver implements MessageReceiver {
    /**
     * Static, so setMessageBus and recvMessage from every instance reach the same delegate object.
     */
    static private MessageReceiver _receiver;

    // Pick the implementation that fits the device's display size
    static {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String displaySize;
        displaySize = deviceInfo.getDisplaySize();
        try {
            if(("4LINE").equalsIgnoreCase(displaySize)) {
                _receiver = (MessageReceiver)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl_4llcd.SystemMessageReceiver").newInstance();
            } else {
                _receiver = (MessageReceiver)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl.SystemMessageReceiver").newInstance();
            }
        } catch (Exception e) {
            // The original cause is dropped; the exception ends static initialization, which Java
            // reports as ExceptionInInitializerError, and later uses of the class fail.
            throw new IllegalStateException();
        }
    }

    public void recvMessage(String message) throws MessageBusException {
        _receiver.recvMessage(message);
    }

    public void setMessageBus(MessageSender messageSender) {
        _receiver.setMessageBus(messageSender);
    }

}
