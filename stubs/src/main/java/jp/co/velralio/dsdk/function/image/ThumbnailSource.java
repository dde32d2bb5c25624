/*
 * Stand-in for the device SDK's thumbnail source of a scan job: the pages scanned so far.
 */
package jp.co.velralio.dsdk.function.image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.function.OutputFiles;

public class ThumbnailSource {

    private final OutputFiles outputFiles;
    private final List<File> pages = new ArrayList<File>();

    public ThumbnailSource(OutputFiles outputFiles) {
        this.outputFiles = outputFiles;
    }

    public synchronized void addPage(File page) {
        pages.add(page);
    }

    public synchronized int getScannedAllPage() {
        return pages.size();
    }

    /** The file of a scanned page (1-based), or null. */
    public synchronized File getPage(int page) {
        return page >= 1 && page <= pages.size() ? pages.get(page - 1) : null;
    }

    public OutputFiles getOutputFiles() {
        return outputFiles;
    }
}
