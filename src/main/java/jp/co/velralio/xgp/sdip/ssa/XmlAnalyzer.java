package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;

import org.apache.commons.io.FileUtils;

/**
 * Reads request arguments from an XML file and deletes its working files on clean.
 */
public class XmlAnalyzer
{

    private RpcRequestGetter requestGetter;

    /**
     * Path of the analyzed file; its parent folder is deleted by clean.
     */
    private String filePath;

    /**
     * Constructor.
     */
    public XmlAnalyzer()
    {
        requestGetter = new RpcRequestGetter();
        // An empty path means nothing to clean.
        filePath = "";
    }

    /**
     * summary:analyze the input xml file.<br>
     * 
     * @param inputFilePath
     *            the input file path.
     * @throws IOException
     */
    public void Analyze(String inputFilePath) throws IOException
    {
        requestGetter.init(inputFilePath);
        // filePath is set only after init returns, so a failed init leaves clean with nothing to
        // delete.
        filePath = inputFilePath;
    }

    /**
     * summary:get argument value of the FileNameOrderReference argument, return type is list.<br>
     * 
     * @return list, which contains all arguments with this name FileNameOrderReference.
     */
    public List getFileNameOrderReference()
    {
        return requestGetter.getArgumentValueByList(CommonConsts.FILE_NAME_ORDER_REFERENCE);
    }

    /**
     * summary:get argument value of the TransmittedFileCount argument, return type is list.<br>
     * 
     * @return a list which contains all the arguments with this name TransmittedFileCount.<br>
     */
    public List getTransmittedFileCountList()
    {
        return requestGetter.getArgumentValueByList(CommonConsts.TRANSMITTED_FILE_COUNT);
    }

    /**
     * summary:get the last garbage clean time parameter.<br>
     * 
     * @return long value of the string valotageItem, or 0 if it is absent.<br>
     */
    public long getLastGarbageCleanTime()
    {
        // Returns 0 when the argument is absent; a non-numeric value throws NumberFormatException.
        long lastTime = 0L;
        String valotageItem = requestGetter.getArgumentValueByString(CommonConsts.PICTURE_GARBAGE_CLEAN_TIME);

        if (valotageItem != null)
        {
            lastTime = Long.parseLong(valotageItem);
        }

        return lastTime;
    }

    /**
     * summary:delete the working temp folder, or the last output xml file.<br>
     */
    public void clean()
    {
        // Deletes the whole parent folder of the analyzed file, not just the file itself.
        if (this.filePath.length() != 0)
        {
            File file = new File(filePath);

            File parent = file.getParentFile();
            if (parent != null && parent.exists())
            {
                try
                {
                    FileUtils.deleteDirectory(parent);
                }
                catch (IOException ie)
                {
                    ie.printStackTrace();
                }
            }
            else
            {
                // With no existing parent, only the file itself is deleted.
                new File(filePath).delete();
            }

            // Reset so a second clean call does nothing.
            filePath = "";
        }
    }

}
