/*
 * Contract for UI event handling: action gets the event name, path, parameters, caller Subject and
 * FTP client factory, and fills the given UIEventResult.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

public interface UIEventHandler {

    public void action(String eventName, String path, Map param,
            Subject subject, FtpClientFactory ftpClientFactory, UIEventResult result)
            throws PluginException;
}
