/*
 * Creates a new UI action handler for each request, chosen by category and key. Only the
 * "changeScreen" and "uiEvent" categories produce handlers. Under "uiEvent", the key picks the
 * handler class, and some handlers receive constructor arguments or setter values read from
 * paramMap. An unknown category or key returns null.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

/**
 * DefaultUIActionHandlerFactory Class
 * 
 *
 */
public class DefaultUIActionHandlerFactory implements UIActionHandlerFactory {

    public UIActionHandler createHandler(String category, String key,
            Map paramMap) {
        UIActionHandler handler = null;
        // The changeScreen category ignores the key and the map.
        if ("changeScreen".equals(category)) {
            handler = new ScreenChangeHandler();
        } else if ("uiEvent".equals(category)) {
            if ("getJobLog".equals(key)) {
                handler = new JobLogEventHandler();

            } else if ("pluginConfirmText".equals(key)) {

                PluginConfirmTextEventHandler handle = new PluginConfirmTextEventHandler();
                // The plugin values are copied only when a map is present. Entries missing from
                // the map are set as null.
                if (paramMap != null) {
                    String textType = (String) paramMap.get("textType");
                    String pluginId = (String) paramMap.get("pluginId");
                    String pluginIndex = (String) paramMap.get("pluginIndex");
                    String serviceScreenId = (String) paramMap.get("ServiceSID");

                    handle.setTextType(textType);
                    handle.setPluginId(pluginId);
                    handle.setPluginIndex(pluginIndex);
                    handle.setServiceScreenId(serviceScreenId);
                }
                handler = handle;
            } else if ("resetLanguageAction".equals(key)) {
                // This branch, and the other branches below that read a value, call get on
                // paramMap directly, so they need a non-null map.
                String updateLanguageType = (String) paramMap.get("updateLanguageType");
                handler = new LanguageResetEventHandler(updateLanguageType);
            } else if ("registLanguageAction".equals(key)) {
                String updateLanguageType = (String) paramMap.get("updateLanguageType");
                handler = new LanguageRegistEventHandler(updateLanguageType);
            } else if ("closeDialogAction".equals(key)) {
                String closeDialogType = (String) paramMap.get("closeDialogType");
                handler = new CloseDialogEventHandler(closeDialogType);
            } else if ("doPlugin".equals(key)) {
                handler = new PluginEventHandler();
            } else if ("screenCheck".equals(key)) {
                String screenId = (String) paramMap.get("screenId");
                handler = new ScreenCheckEventHandler(screenId);
            } else if ("version".equals(key)) {
                handler = new VersionEventHandler();
            }else if ("getUser".equals(key)) {
                handler = new GetUserEventHandler();
            }else if ("showUserInfo".equals(key)) {
                handler = new ShowUserInfoEventHandler();
            }else if ("getUserInfo".equals(key)) {
	            handler = new GetUserInfoEventHandler();
	        }else if("isAvailableProject".equalsIgnoreCase(key)){
                handler = new ProjectEventHandler();
            // Set JobLogToggle
            }else if("setJobLogToggle".equalsIgnoreCase(key)){
                handler = new JobLogToggleHandler();
            } else if ("updateScreen".equals(key)) {
				// The "screnType" entry is passed to the ProjectSelector constructor, and the
				// ProjectSelector instance itself serves as the handler.
				String scanFlag = (String) paramMap.get("screnType");
				handler = new ProjectSelector(scanFlag);
			}else if("getDocumentName".equals(key)){
				handler = new GetDocNameEventHandler();
			}else if("login".equals(key)){
				handler = new LoginEventHandler();
			}
        }
        // null when neither the category nor the key matched any branch.
        return handler;
    }

}
