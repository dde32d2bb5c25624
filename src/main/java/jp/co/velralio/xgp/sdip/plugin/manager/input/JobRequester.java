/*
 * A single shared JobRequester forwards entryJob to a delegate JobRequest that same-package code
 * installs with setDelegate, which has to run before entryJob is called. entryJob catches any
 * Exception or Error from the delegate. It logs the failure under code 52000010 and records a
 * failed job through the delegate's entryFailuerJob, using the document's work area as the folder,
 * so the delegate must also be an InputManager. After such a failure the caller gets an empty
 * pipeline id instead of the exception.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input;

import java.io.File;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

public class JobRequester implements JobRequest {
    
    /** single instance */
    private static final JobRequester instance = new JobRequester();
    
    /** real instance */
    private JobRequest delegate;
    
    /**
     * constructor<BR>
     * 
     */
    private JobRequester() {
        super();
    }
    
    /**
     * get instance of JobRequester<BR>
     * 
     * @return
     */
    public static JobRequest getInstance() {
        return instance;
    }
    
    /**
     * set instance using delegation<BR>
     * 
     * @param delegate
     */
    final void setDelegate(JobRequest delegate) {
        // Package-private and final, so only same-package code can install the delegate, and each
        // call replaces the one set before.
        this.delegate = delegate;
    }
    
    /**
     * @see jp.co.velralio.xgp.sdip.plugin.manager.input.
     * JobRequest#entryJob(jp.co.velralio.xgp.common.sdh.DocumentHandler, 
     * org.kxml2.kdom.Document, javax.security.auth.Subject)<BR>
     * 
     * @param document
     * @param parameters
     * @param subject
     * @return
     * @throws PluginManagerException
     */
    public String entryJob(DocumentHandler document, Document parameters,
        Subject subject) throws PluginManagerException {
        
        // Keeps its empty value when the delegate throws, so the failure branches below end with
        // "" being returned.
        String pipelineId = "";
        try {
            pipelineId = delegate.entryJob(document, parameters, subject);
        } catch (Exception e) {
            SystemLog.writeError("",
                ConfigurationKey.COMPONENT_ID,
                "JobRequester.java",
                "entryJob()",
                52000010,
                0,
                "Unspecified exception has occurred.",
                e);
            
            // The document's own work area path becomes the folder passed to the failure record,
            // with null as the first argument.
            String path = document.getWorkAreaPath();
            File saveFolder = new File(path);
            ((InputManager) delegate).entryFailuerJob(null, saveFolder,
                "Unspecified exception has occurred.", 52000010);
        } catch (Throwable e) {
            // Errors, which are Throwables that are not Exceptions, take the same logging and
            // failure-record route and differ only in their message text.
            SystemLog.writeError("",
                ConfigurationKey.COMPONENT_ID,
                "JobRequester.java",
                "entryJob()",
                52000010,
                0,
                "Unspecified error has occurred.",
                e);
            
            String path = document.getWorkAreaPath();
            File saveFolder = new File(path);
            ((InputManager) delegate).entryFailuerJob(null, saveFolder,
                "Unspecified error has occurred.", 52000010);
        }
        
        return pipelineId;
    }
    
}
