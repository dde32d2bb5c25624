package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;

/**
 * Registration class of KeyboardProviderFactory
 * 
 * Use KeyboardProviderFactoryRegistry.getInstance() to get the single
 * KeyboardProviderFactoryRegistry instance.
 */
public class KeyboardProviderFactoryRegistry {
	/**
	 * Single registry instance
	 */
	private static KeyboardProviderFactoryRegistry singleton = null;
	
	/**
	 * Group to keep the registration KeyboardProviderFactory 
	 */
	private List reg = null;
	
	/**
	 * Get KeyboardProviderFactoryRegistry 
	 * @return KeyboardProviderFactoryRegistry 
	 */
	public static KeyboardProviderFactoryRegistry getInstance(){
		// Locking on the class ensures concurrent first calls create only one instance.
		synchronized(KeyboardProviderFactoryRegistry.class){
			if(singleton == null){
				singleton = new KeyboardProviderFactoryRegistry();
			}
		}
		return singleton;
	}

	/**
	 * Private constructor 
	 */
	private KeyboardProviderFactoryRegistry() {
		super();
		reg = new ArrayList();
	}

	/**
	 * Register KeyboardProviderFactory 
	 * @param factory 
	 */
	public void add(KeyboardProviderFactory factory){
		// Null factories are ignored rather than stored.
		if(factory != null){
			// Every access to the list locks on it, so add, remove and getFactories are safe to
			// call from different threads.
			synchronized(reg){
				  reg.add(factory);
				  UsbDebug.log(this, "Added : " + factory.getClass().getName());
			}
		}
	}
	/**
	 * Delete KeyboardProviderFactory 
	 * @param factory 
	 */
	public void remove(KeyboardProviderFactory factory){
		if(factory != null){
			synchronized(reg){
				  // Removes only the first equal entry, so a factory added twice stays registered
				  // once.
				  reg.remove(factory);
				  UsbDebug.log(this, "Removed : " + factory.getClass().getName());
			}
		}
	}

	/**
	 * Get KeyboardProviderFactory 
	 * @return KeyboardProviderFactory [] 
	 */
	KeyboardProviderFactory [] getFactories(){
		KeyboardProviderFactory [] ret = null;
		synchronized(reg){
			  // Returns a snapshot taken under the lock; later changes to the registry do not
			  // affect the array.
			  ret = (KeyboardProviderFactory [])reg.toArray(new KeyboardProviderFactory [reg.size()]);
		 }
		 return ret;
	}
}
