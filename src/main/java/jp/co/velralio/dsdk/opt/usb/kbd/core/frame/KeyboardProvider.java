package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeEvent;

/**
* KeyboardProvider
*/
public interface KeyboardProvider {
	/**
	 * Initialization 
	 * @param language keyboard layout information 
	 * @param setting keyboard setting information 
	 * @param listener listener 
	 */
	void initialize(KeyboardLanguage language, KeyboardSetting setting, KeyboardListener listener);

	
	/**
	 * Event generation process  
	 * @param event Event 
	 */
	void event(KeystrokeEvent event);

	/**
	 * Repeat event generation process 
	 * @param event Event 
	 */
	void repeat(KeystrokeEvent event);

	/**
	 * End  
	 */
	void destroy();
}
