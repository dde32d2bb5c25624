package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * * This interface for handling UI Events.
 *   The class having UI event processing is required to implement to this
 *   interface.<BR/>
 *   The instance of that class is created with reflection API.
 */
public interface UIEventHandler {
	/**
	 * Executes the UI event processing.
	 *
	 * @param sComponentID      The component ID.
	 * @param sMethod           The method name.
	 * @param ext_list          The extensible List type parameter.
	 * @param arg               The input parameter.
	 * @param caller            A subject that has information on the caller.
	 * @param sLocale           The locale name.
	 * @param result            This class contains the strings to be displayed 
	 *                          in the UI control and their definition files.
	 *
	 */
    public abstract void action(final String sComponentID, final String sMethod, final List ext_list,
    					   final Map arg, final Subject caller, final String sLocale, final UIEventResult result) throws PluginException;

}
