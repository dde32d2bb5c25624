/*
 * Stand-in for the device SDK's fax reception listener, one method per line kind.
 */
package jp.co.velralio.dsdk.function.fax.event;

import java.util.EventListener;

public interface FaxReceptionListener extends EventListener {

    void messageReceivedLineG3(ReceptionG3Event event);

    void messageReceivedLineG4(ReceptionG4Event event);

    void messageReceivedLineIP(ReceptionIPEvent event);

    void messageReceivedLineInternet(ReceptionInternetEvent event);
}
