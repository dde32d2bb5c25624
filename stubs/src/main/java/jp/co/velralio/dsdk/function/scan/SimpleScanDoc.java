/*
 * Stand-in for the device SDK's scan document: where the pages go (OutputFiles), in which
 * flavour, with which document attributes.
 */
package jp.co.velralio.dsdk.function.scan;

import java.io.File;

import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.OutputFiles;

public class SimpleScanDoc {

    private final OutputFiles outputFiles;
    private final ScanDocFlavor flavor;

    public SimpleScanDoc(OutputFiles outputFiles, ScanDocFlavor flavor, AttributeSet attributes) throws ScanException {
        if (outputFiles == null || flavor == null) {
            throw new ScanException("output files and flavor are required");
        }
        File dir = new File(outputFiles.getDirectory());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ScanException("cannot create output folder " + dir);
        }
        this.outputFiles = outputFiles;
        this.flavor = flavor;
    }

    public OutputFiles getOutputFiles() {
        return outputFiles;
    }

    public ScanDocFlavor getDocFlavor() {
        return flavor;
    }
}
