/*
 * Collects request values in an RpcRequestSetter that is initialised at construction, writes them
 * out with create, and remembers that path so clean can delete the directory holding it. clean
 * does nothing until a create call has succeeded.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.sdip.accessor.RpcRequestSetter;

import org.apache.commons.io.FileUtils;

public class XmlSetter {
    
    private RpcRequestSetter requestSetter;
    private String filePath;
    
    public XmlSetter() {
        requestSetter = new RpcRequestSetter();
        requestSetter.init();
        filePath = "";
    }
    
    public void create(String filepath) throws IOException {
        requestSetter.persist(filepath);
        // Recorded only after persist returns, so a failed write leaves clean with nothing to
        // delete.
        filePath = filepath;
    }
    
    public void setFileOrderReference(List fileNames) {
        requestSetter.addValueByList(CommonConsts.FILE_NAME_ORDER_REFERENCE,
                                     fileNames);
    }
    
    public void setTransmittedFileCount(List fileNames) {
        requestSetter.addValueByList(CommonConsts.TRANSMITTED_FILE_COUNT,
                                     fileNames);
    }
    
    public void setGarbageCleanTime(long time) {
        // The time is stored as its decimal text, e.g. 1500 becomes "1500".
        String datetime = Long.toString(time);
        requestSetter.addValueByString(CommonConsts.PICTURE_GARBAGE_CLEAN_TIME,
                                       datetime);
    }
    
    public void clean() {
        if (filePath.length() != 0) {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if ((dir != null) && dir.exists()) {
                try {
                    // Removes the whole parent directory, not just the written file, so anything
                    // else in that directory goes too.
                    FileUtils.deleteDirectory(dir);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Cleared even when deletion failed, so a second clean call does not retry.
            filePath = "";
        }
    }

}
