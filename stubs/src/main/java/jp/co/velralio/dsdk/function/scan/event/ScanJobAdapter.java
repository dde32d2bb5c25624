/*
 * Stand-in for the device SDK's scan job listener adapter: one method per job event, empty here.
 * Order of a job's events: scanJobRequiresAttention (when paused, any number of times), then
 * scanJobScanEnd, then scanJobCompleted / scanJobCanceled / scanJobFailed, then
 * scanJobNoMoreEvents last.
 */
package jp.co.velralio.dsdk.function.scan.event;

import java.util.EventListener;

public abstract class ScanJobAdapter implements EventListener {

    public void scanJobRequiresAttention(ScanJobEvent event) {
    }

    public void scanJobScanEnd(ScanJobEvent event) {
    }

    public void scanJobCompleted(ScanJobEvent event) {
    }

    public void scanJobCanceled(ScanJobEvent event) {
    }

    public void scanJobFailed(ScanJobEvent event) {
    }

    public void scanJobNoMoreEvents(ScanJobEvent event) {
    }
}
