/*
 * Receives status events from the embedded authentication service once IcelandManager.start()
 * registers it, and logs each one. A start, a stop or a system configuration update repaints the
 * authentication screen.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.settings.IceStartedEvent;
import com.velralio.iceland.embedded.api.settings.IceStatusEvent;
import com.velralio.iceland.embedded.api.settings.IceStopEvent;
import com.velralio.iceland.embedded.api.settings.IceSysconfUpdateEvent;
import com.velralio.iceland.embedded.api.settings.IcelandListener;
import com.velralio.ris.xgp.sdip.apl.debug.Log;

import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;

public class IcelandStatusListener
    implements IcelandListener
{

    public IcelandStatusListener()
    {
    }

    public void notify(IceStatusEvent event)
    {
        Log.log(IcelandStatusListener.class, (new StringBuffer()).append("Icleand status is changed. Event :").append(event.toString()).toString());
        // All other status events are only logged.
        if ((event instanceof IceStartedEvent) || (event instanceof IceSysconfUpdateEvent) || (event instanceof IceStopEvent))
            AuthScreenUtils.repaintAuthScreen();
    }
}
