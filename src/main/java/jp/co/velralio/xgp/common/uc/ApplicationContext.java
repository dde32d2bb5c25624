/*
 * Indexes UCApplication objects by application id and serves them through static lookups. The
 * lookups read the last instance whose constructor saw at least one application. getApplication
 * reports an unknown id as a UnifiedClientException rather than returning null.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationContext {
    
    private Map applicationMap = null;
    private static ApplicationContext appContext = null;
                
    /**
     * A later entry with an id already present replaces the earlier one. The static reference is
     * set only inside the loop, so an empty list leaves it unchanged.
     */
    public ApplicationContext(List list){
        int num = list.size();
        applicationMap = new HashMap(num);
        int len = list.size();
        for(int i=0; i<len; i++){
            UCApplication app = (UCApplication)list.get(i);
            applicationMap.put(app.getApplicationId(), app);
            appContext = this;
        }
    }
    
    public static Map getApplications() {
        return appContext.applicationMap;
    }

    public static UCApplication getApplication(String appId)
            throws UnifiedClientException {
        UCApplication theApp = (UCApplication)appContext.applicationMap.get(appId);
        if (theApp == null) {
            throw new UnifiedClientException(UCExceptionType.SPECIFIED_APPLICATION_NOT_FOUND);
        } else {
            return theApp;
        }
    }
}
