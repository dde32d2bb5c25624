/*
 * Handles an input plugin execution by passing the document handler, document and subject to a
 * DataReceiver for upload and returning a new DefaultSimpleResult when the upload returns
 * normally.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.input.uc.DataReceiver;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.ssa.type.impl.DefaultSimpleResult;

import org.kxml2.kdom.Document;

/**
 * UCInputPluginHandler<br>
 */
public class UCInputPluginHandler extends DefaultSAHandler {
    
    /**
     * Set through setReceiver, or created on the first execute call while still null.
     */
    private DataReceiver receiver;
    
    /**
     * Method setReceiver.
     * @param receiver
     */
    public void setReceiver(DataReceiver receiver) {
        this.receiver = receiver;
    }
    /**
     * Method execute.<br>
     * @param documentHandler
     * @param document
     * @param fileProp
     * @param subject
     * @return
     * @throws PluginException
     */
    public SimpleResult execute(DocumentHandler documentHandler
            , Document document, Map fileProp, Subject subject) throws PluginException {
        
        if(SettingInfoGetter.getIsDebug()){
        		CommonUtils.logWrite("UCInputPluginHandler","execute was called.");
        }
        
        // A receiver set earlier is kept; otherwise one is created here and reused by later calls.
        if(receiver == null){
            receiver = new DataReceiver();
        }
        
        try {
            receiver.uploadData(documentHandler, document, subject);
        } catch(PluginException pe) {
            // PluginException passes through unchanged so its type survives; any other Exception
            // becomes an UNKNOWN_ERROR PluginException without the original attached.
            throw pe;
        } catch(Exception exe) {
            throw new PluginException(ExceptionType.UNKNOWN_ERROR);
        }
        
        return new DefaultSimpleResult();
    }
}
