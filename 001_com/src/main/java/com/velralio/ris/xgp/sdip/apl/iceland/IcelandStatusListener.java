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

    public void notify(IceStatusEvent icestatusevent)
    {
        Log.log(IcelandStatusListener.class, (new StringBuffer()).append("Icleand status is changed. Event :").append(icestatusevent.toString()).toString());
        if ((icestatusevent instanceof IceStartedEvent) || (icestatusevent instanceof IceSysconfUpdateEvent) || (icestatusevent instanceof IceStopEvent))
            AuthScreenUtils.repaintAuthScreen();
    }
}
