/*
 * Submits an uploaded document as a job through the job requester singleton. uploadData rejects a
 * null sdh, initializes a DissetingWrap, and uses findSelectedDeviceInfo to look up the device by
 * the machineId property in the sdh's "basic" group. It then writes that device's properties into
 * the sdh, or a no-device flag when no device is found. When no distribution document is supplied,
 * it builds one with DistributionXmlBuilder from the device's group, profile and project ids,
 * using empty strings when they cannot be found. Otherwise it passes the supplied document
 * unchanged to entryJob. Failures of entryJob are logged and rethrown as FATAL_ERROR
 * PluginException.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.input.uc.exception.DistsettingWrapException;
import jp.co.velralio.xgp.sdip.plugin.input.uc.exception.UcPluginExceptionType;
import jp.co.velralio.xgp.sdip.plugin.input.uc.util.DissetingWrap;
import jp.co.velralio.xgp.sdip.plugin.input.uc.util.DocumentUtil;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;
import jp.co.velralio.xgp.sdip.plugin.manager.input.JobRequest;
import jp.co.velralio.xgp.sdip.plugin.manager.input.JobRequester;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;

/**
*<pre>
* this class DataReceiver is described for S-plugin.
*  function:1. entry uploaded data as a job.
*</pre>
* 
*/
public class DataReceiver
{
    /**
     * Obtained once per DataReceiver instance, and both submission paths in uploadData go through
     * it.
     */
    private JobRequest jobRequest = JobRequester.getInstance();
    
    /**
     * Upload data with distribution xml.
     * If the upload is failed, then PluginException will be thrown here.
     * 
     * @param sdh SDH instance
     * @param documentXml distribution xml, null when fax
     * @param subject subject of the job
     * @throws PluginException
     */
    public void uploadData(DocumentHandler sdh,
            Document documentXml, Subject subject)
            throws PluginException
    {
        // 1 means the caller supplied a distribution document; 0 selects the branch that builds
        // one before entering the job.
        int isFax = 1;
        DissetingWrap dissetWrap = null;
        
        Map oneItemInfo = null;
        // A null documentXml is not an error here: it is only logged at debug level and switches
        // to the build path. A null subject is logged only when documentXml is present, and in
        // every case subject is passed to entryJob as it is.
        if(documentXml==null)
        {
            String errMsg = "distributionXml is null,is Fax? make distribution_data.xml";
            UCInputPlugin.writeDebug("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 0, errMsg);
            isFax=0;
        }
        else if(subject ==null)
        {
            //just a message
            String errMsg = "subject is null, when uploadData be call";
            UCInputPlugin.writeDebug("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 0, errMsg);
        }
        // This is the only input rejected outright, and it is checked after the documentXml and
        // subject messages are logged.
        if (null == sdh)
        {
            String errMsg = "documentSdh=null,stop disposaling uploadData()";
            UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
        }
        String enterMsg = "[UCPlugin] enter uploadData()";
        UCInputPlugin.writeDebug("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 0, enterMsg);
        
        DocumentUtil documentUtil = new DocumentUtil();
        
        dissetWrap = new DissetingWrap();
        // If initialize returns false, uploadData stops with INVALID_PARAMETER, using the enter
        // message as its text; the device lookup and later steps depend on an initialized wrapper.
        boolean isInit = dissetWrap.initialize();
        if( !isInit )
        {
            // This throw is not preceded by an error log, unlike the null-sdh case.
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                ConfigurationKey.COMPONENT_ID, 52020010, 0, enterMsg);
        }
        
        //find the device of this document by its serial number
        oneItemInfo = findSelectedDeviceInfo(sdh,dissetWrap);
        //default value
        Map outsideParam = null;
        
        //add the properties of the selected device into SDH;
        documentUtil.addDevicePropertiesIntoSDH(oneItemInfo,sdh);
        
        //if couldnt specify the device,deviceName,serialNo in SDH==0;
        if(oneItemInfo == null)
        {
            //then add NoDeviceInfoFlag into SDH properties;
            documentUtil.addNoDeviceInfoFlag(sdh);
        }
        
        //when fax,make distribution_data.xml from oneDeviceAllInfo;
        if(isFax==0)
        {
            // A non-empty device map supplies the serial used to fetch group, project and profile
            // ids. A null or empty map falls back to the same three keys set to empty strings, so
            // the builder always receives every key.
            if(oneItemInfo != null && oneItemInfo.size() !=0)
            {
                // The serial is read from the map's UUID key, not from the sdh machineId value the
                // device was looked up by.
                String serialNo = (String)oneItemInfo.get(DistSettingConsts.Common_Schema.UUID);
                try{
                    //get  groupId,projectId, profileId
                    outsideParam = dissetWrap.getRelationIdForSelectedDevice(serialNo);
                    }
                    catch(DistsettingWrapException e){
                    
                    String errMsg = new StringBuffer("dissetingWrap.getRelationIdForSelectedDevice() exception=").append(e.getMsg()).toString();
                    // The fallback keys match the ones DistributionXmlBuilder.setParameters reads.
                    // There is no "username" key, so no login info is added to the built document.
                    outsideParam = new HashMap();
                    //cant find groupId,set empty and same profileId
                    outsideParam.put("groupId","") ;
                    outsideParam.put("profile_id","");
                    outsideParam.put("project_id","");
                    UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, e.getErrorCode(), 0, errMsg);
                }
            }
            else
            {
                //if couldnt get groupId, just set "", and projectId,profileId =""
                String infoMsg = "oneDeviceAllInfo=null or size=0,sth wrong when get serialNo or devcieName from deviceData,set profileId,groupId,projectId as empty,contiune run";
                // Uses the writeInfo overload that takes a screen type, here 0; the message is
                // logged at info level rather than as an error.
                UCInputPlugin.writeInfo("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 0, 0, infoMsg);
                outsideParam = new HashMap();
                //cant find groupId,set empty and same profileId
                outsideParam.put("groupId","");
                outsideParam.put("profile_id","");
                outsideParam.put("project_id","");
            }
            // Stays null if the builder throws or returns no document; the job is still submitted
            // below with a null document.
            Document distributionXml = null;
            try{
                //make distributionXml document according to distribution_data template
                DistributionXmlBuilder distributionXmlParser = new DistributionXmlBuilder();
                distributionXmlParser.setParameters(outsideParam);
                distributionXml = distributionXmlParser.getDocument();
                
                if(distributionXml == null)
                {
                    String errMsg = "distributionXml==null,when fax,try to make distribution_data.xml,but distributionXmlParser.createDistDataXML() failed?";
                    UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
                }
                
            }catch(Exception e)
            {
                // Any exception from building is caught here, so entryJob still runs after it is
                // logged.
                e.printStackTrace();
                
                String errMsg = new StringBuffer("distributionXmlParser.createDistDataXML() excepetion e=").append(e.getMessage()).toString();
                distributionXml = null;
                UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
            }
            UCInputPlugin.writeDebug("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 0, "uploadData be called,distributionXml documentXml be sent");
            try{
                // The return ends the fax path, so the entry with the caller's documentXml below
                // is never reached after it.
                jobRequest.entryJob(sdh, distributionXml, subject);
                return;
            }catch(PluginManagerException ePME)
            {
                ePME.printStackTrace();
                String errMes = "this.i_jobRequest.entryJob() exception ";
                UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
                // Both catches on this path use the fixed code 52020010, whereas the path below
                // carries over ePME's own error code.
                throw new PluginException(ExceptionType.FATAL_ERROR, ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                String errMes = "this.i_jobRequest.entryJob()exception ";
                UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
                throw new PluginException(ExceptionType.FATAL_ERROR, ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
            }
        }
            // Reached only when isFax is 1, that is, when documentXml was supplied; that document
            // is submitted unchanged.
            try
            {
                jobRequest.entryJob(sdh, documentXml, subject);
                return;
            }
            catch (PluginManagerException ePME)
            {
                ePME.printStackTrace();
                String errMes = "[UCPlugin] this.i_jobRequest.entryJob() PluginManagerException="+ePME.getMessage();
                // The PluginManagerException's error code is reused for both the log entry and the
                // rethrown PluginException.
                UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, ePME.getErrorCode(), 0, errMes);
                throw new PluginException(ExceptionType.FATAL_ERROR, ConfigurationKey.COMPONENT_ID, ePME.getErrorCode(), 0, errMes);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                String errMes = "this.i_jobRequest.entryJob()exception="+e.getMessage();
                UCInputPlugin.writeError("DataReceiver.java", "uploadData()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
                throw new PluginException(ExceptionType.FATAL_ERROR, ConfigurationKey.COMPONENT_ID, 52020010, 0, errMes);
            }
        
        
    }
    
    /**
     * get device info which selected when upload,
     * or null when it cannot be found.
     *
     */
    private static Map findSelectedDeviceInfo(DocumentHandler sdhDocument,DissetingWrap dissetingWrap)
    {
        // Returns null when reading machineId throws or the lookup throws
        // DistsettingWrapException. Otherwise it returns whatever getOneDeviceInfoBySerialNo gives
        // for that serial.
        Map targeDeviceMap = null;
        String serialNo ="";
        String errMsg = "";
        //cant get serialCode from sdh;
        try{
            // The literals "basic" and "machineId" are the same values as
            // UCInputPlugin.DOCUMENT_BASIC and MACHINE_ID.
            serialNo = sdhDocument.getPropertyByString("basic", "machineId");
        }
        catch(Exception e)
        {
            errMsg = "sdhDocument.getPropertyByString(machineId) exception, couldnt getSerialNo,socouldnt specifyOneDevice";
            UCInputPlugin.writeError("DataReceiver.java", "specifyOneDevice()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
            return null;
        }
        
        try{
        
            targeDeviceMap = dissetingWrap.getOneDeviceInfoBySerialNo(serialNo);
            
        }
        catch(DistsettingWrapException e)
        {
            e.printStackTrace();
            errMsg = "";
            int errID = 0;
            // The no-device exception type picks 52020075, and any other type picks 52020010. In
            // both cases the message is only a debug log, not an error entry.
            if(e.getExceptionType() == UcPluginExceptionType.DISTSETTING_NO_DEVICE_ITEM)
            {
                errMsg = "couldnt confirm the device by SerialNo,device be deleted by admin?";
                errID = 52020075;//no such device
                
            }
            else
            {
                errMsg = new StringBuffer("dissetingWrap.getOneDeviceInfoBySerialNo(serialNO) DistsettingWrapException=").append(e.getMessage()).toString();
                errID = 52020010;//undefined exception
            }
            UCInputPlugin.writeDebug("DocumentUtil.java", "specifiyOneDevice()", ConfigurationKey.COMPONENT_ID, errID, errMsg);
            // Setting null sends the caller down the no-device-flag path and, on the fax path, the
            // empty-id fallback.
            targeDeviceMap = null;
        }
        return targeDeviceMap;
    }
    
}
