/*
 * Stand-in for the device SDK's fax document converter. toSingle writes each page to its own
 * file in the folder, under the names given; the page files are already TIFF, so they are copied.
 */
package jp.co.velralio.dsdk.function.fax;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class FaxStorageConvert {

    private final FaxStorage storage;

    public FaxStorageConvert(FaxStorage storage) {
        this.storage = storage;
    }

    public void toSingle(ConvertType type, String directory, String[] fileNames) throws FaxStorageConvertException {
        if (!ConvertType.TIFF.equals(type)) {
            throw new FaxStorageConvertException("unsupported type " + type);
        }
        List<File> pages = storage.getPageFiles();
        if (fileNames == null || fileNames.length != pages.size()) {
            throw new FaxStorageConvertException("document has " + pages.size() + " pages");
        }
        try {
            for (int i = 0; i < fileNames.length; i++) {
                Files.copy(pages.get(i).toPath(), new File(directory, fileNames[i]).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new FaxStorageConvertException(e.toString());
        }
    }
}
