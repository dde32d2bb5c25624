/*
 * Uploads one file for a request as a Runnable: run takes the XGPEnergyControl lock, builds a
 * transmit request with RequestDataCreator, sends it with the file through ConnectionResolver, and
 * turns an exception type in the response into an SSAException. Failures are not thrown out of
 * run; selected exception types are stored per request id through SettingInfoGetter instead.
 * Whatever the outcome, the finally block bumps the request's transmitted count, cleans the
 * creator, analyzer and listed folders, and releases the lock if it was taken.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

import org.apache.commons.io.FileUtils;

/**
 * TransmitThread, transmit thread<br>
 *
 */
public class TransmitThread implements Runnable {

    private String serverUrl;

    private final String requestId;

    private final String fileOrder;

    private final String filePath;

    private final Map fileProp;

    /**
     * The first constructor makes its own EmptyMarker; the second keeps the one passed in.
     */
    private final EmptyMarker tracker;

    /**
     * Constructor.
     * 
     * @param url
     * @param globalConfigure
     * @param id
     * @param fileNameOrderAssurance
     * @param filePath
     * @param fileProps
     */
    public TransmitThread(String url, GlobalConfiguration globalConfigure, String id, String fileNameOrderAssurance,
            String filePath, Map fileProps) {
        // fileProps is kept as the same Map instance, so changes the caller makes before run
        // executes are seen.
        this.serverUrl = url;
        this.requestId = id;
        this.fileOrder = fileNameOrderAssurance;
        this.filePath = filePath;
        this.fileProp = fileProps;
        this.tracker = new EmptyMarker();
    }

    /**
     * Constructor.
     * 
     * @param url
     * @param globalConfigure
     * @param id
     * @param fileNameOrderAssurance
     * @param filePath
     * @param fileProps
     * @param tracker
     */
    public TransmitThread(String url, GlobalConfiguration globalConfigure, String id, String fileNameOrderAssurance,
            String filePath, Map fileProps, EmptyMarker tracker) {
        this.serverUrl = url;
        this.requestId = id;
        this.fileOrder = fileNameOrderAssurance;
        this.filePath = filePath;
        this.fileProp = fileProps;
        this.tracker = tracker;
    }

    /**
     * transmitデータ.
     */
    public void run() {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("TransmitThread", "transmit - start");
        }

        XGPEnergyControl energy = new XGPEnergyControl();
        // Set only after lock returns, so the finally block unlocks only a lock that was actually
        // taken.
        boolean isLocked = false;

        // Collects the creator, analyzer and folder list as they are made so cleanTempResources
        // can release whatever exists when a later step fails.
        Map localResources = new HashMap();
        List uniqueFolder = new ArrayList();
        localResources.put("uniqueFolder", uniqueFolder);

        try {
            energy.lock();
            isLocked = true;

            RequestDataCreator creator = new RequestDataCreator();
            localResources.put("creator", creator);

            creator.setMethodName(CommonConsts.METHODNAME_TRANSMIT);

            // Id, file order and properties are set on the request only when non-null.
            if (this.requestId != null) {
                creator.setId(this.requestId);
            }
            if (this.fileOrder != null) {
                creator.setFileOrder(this.fileOrder);
            }
            if (this.fileProp != null) {
                creator.setFileProp(this.fileProp);
            }

            ConnectionResolver cRESOLVER = ConnectionResolver.getInstance();

            // 传需Transmite data list
            List filePathList = new ArrayList();
            filePathList.add(this.filePath);
            // Sends the request with a single-element file list; the communication timeout is
            // looked up by this request id.
            Map retMap = cRESOLVER.execute(creator, null, filePathList, this.serverUrl, SettingInfoGetter
                    .getCommunicationTimeOut(this.requestId), true, false);
            ResponseDataAnalyzer analyzer = (ResponseDataAnalyzer) retMap.get(CommonConsts.RESPONSE_ANALYZER);
            localResources.put("analyzer", analyzer);
            String exceptionType = analyzer.getExceptionTypeString();
            // A non-null exception type in the response is mapped with SSAExceptionType.lookup and
            // thrown, so it reaches the SSAException handler below.
            if (exceptionType != null) {
                SSAExceptionType type = SSAExceptionType.lookup(exceptionType);
                throw new SSAException(type);
            }
        } catch (IOException ioe) {
            // An IOException is recorded for the request as COMMUNICATION_PREPARE_ERROR.
            SettingInfoGetter.setTransmitExceptionType(this.requestId, SSAExceptionType.COMMUNICATION_PREPARE_ERROR);
            ioe.printStackTrace();
        } catch (SSAException sse) {
            // Only the two communication types are recorded for the request; any other
            // SSAException type is printed and leaves the stored type untouched.
            if (sse.getType().equals(SSAExceptionType.COMMUNICATION_ERROR)
                    || sse.getType().equals(SSAExceptionType.COMMUNICATION_PREPARE_ERROR)) {
                SettingInfoGetter.setTransmitExceptionType(this.requestId, sse.getType());
            }
            sse.printStackTrace();
        } catch (IllegalStateException ise) {
            // Any IllegalStateException from the try block is recorded as COMMUNICATION_ERROR,
            // whether it comes from energy.lock or a later step.
            SettingInfoGetter.setTransmitExceptionType(this.requestId, SSAExceptionType.COMMUNICATION_ERROR);
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("TransmitThread",
                        "transmit - energy lock failed, and SSAExceptionType.COMMUNICATION_ERROR is setted for reupload.");
            }
            ise.printStackTrace();
        } finally {
            // 更新已Transmite file number
            SettingInfoGetter.incrementTransmittedNumber(this.requestId);

            // The count above rises on success and failure alike, so it counts finished attempts;
            // cleanup then runs before the lock is released.
            cleanTempResources(localResources);
            if (isLocked == true) {
                try {
                    // Unlock failures are swallowed so they cannot escape run or replace the
                    // outcome recorded above.
                    energy.unlock();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("TransmitThread", "transmit - end");
        }
    }

    /**
     * Each resource is released only if present: clean is called on the creator and analyzer, and
     * each listed folder that exists is deleted recursively unless its name equals
     * CommonUtils.getSSADataPath(); a failed deletion is printed and the loop goes on.
     */
    private static void cleanTempResources(Map resources) {
        RequestDataCreator creator = (RequestDataCreator) resources.get("creator");
        if (creator != null) {
            creator.clean();
        }
        ResponseDataAnalyzer analyzer = (ResponseDataAnalyzer) resources.get("analyzer");
        if (analyzer != null) {
            analyzer.clean();
        }
        List list = (List) resources.get("uniqueFolder");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String folderPath = (String) list.get(i);
                File folderFile = new File(folderPath);
                if (folderFile.exists() && !folderFile.getName().equals(CommonUtils.getSSADataPath())) {
                    try {
                        FileUtils.deleteDirectory(folderFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
