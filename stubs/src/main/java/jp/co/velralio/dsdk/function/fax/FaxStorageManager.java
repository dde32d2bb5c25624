/*
 * Stand-in for the device SDK's fax document storage. Off the device, the storage is the folder
 * named by the system property dsdk.function.fax.storage; each sub-folder is one received
 * document (see FaxStorage).
 */
package jp.co.velralio.dsdk.function.fax;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaxStorageManager {

    public FaxStorageManager() {
    }

    static File getStorageFolder() {
        String dir = System.getProperty("dsdk.function.fax.storage");
        return dir == null ? null : new File(dir);
    }

    /** All stored documents, oldest first. */
    static List<FaxStorage> list() {
        List<FaxStorage> docs = new ArrayList<FaxStorage>();
        File folder = getStorageFolder();
        File[] dirs = folder == null ? null : folder.listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (int i = 0; i < dirs.length; i++) {
                if (dirs[i].isDirectory()) {
                    docs.add(new FaxStorage(dirs[i]));
                }
            }
        }
        return docs;
    }

    /** The documents the condition accepts (all when it is null), as FaxStorage[] data. */
    public FaxStorageResult getFaxStorages(FaxStorageCond cond) {
        File folder = getStorageFolder();
        if (folder == null || !folder.isDirectory()) {
            return new FaxStorageResult(FaxStorageResult.NO_STORAGE, null);
        }
        List<FaxStorage> found = new ArrayList<FaxStorage>();
        List<FaxStorage> all = list();
        for (int i = 0; i < all.size(); i++) {
            if (cond == null || cond.searchExec(all.get(i))) {
                found.add(all.get(i));
            }
        }
        return new FaxStorageResult(FaxStorageResult.SUCCESS, found.toArray(new FaxStorage[found.size()]));
    }

    public FaxStorageResult delete(FaxStorage storage) {
        File folder = storage.getFolder();
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        return new FaxStorageResult(folder.delete() ? FaxStorageResult.SUCCESS : FaxStorageResult.NO_STORAGE, null);
    }
}
