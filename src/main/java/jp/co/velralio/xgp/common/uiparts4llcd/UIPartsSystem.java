package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.simplepanel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * This class is used to manage whole UIParts.
 * This holds information of system, Xlet Context and root frame.
 * As UIParts is not Singleton, to generate an UIParts, you do not have to get UIPartsSystem.
 * But you have to do language settings here.
 */
public class UIPartsSystem {

    /**
     * This is an instance of UIPartsSystem.
     */
    private static UIPartsSystem instance;

    /**
     * Root frame of Xlet.
     * You should set the root frame to this field to show UIParts.
     */
    private Window  rootFrame;

    /**
     * Current using version of DSDK.
     */
    private int dsdkVersion;

    /**
     * This object is used for locking/unlocking UIPartsComponents.
     */
    private static Object lockObject = new Object();

    /** UIParts current locking component. */
    private UIPartsComponent lockedComponent;

    /** LockEventListener for listening lock/unlock event. */
    private static LockEventListener lockEventListener;

    /** Language name like 'en_US' */
    private String language = "en_US";

    /** Whether or not language which uses 2-byte code like Japanese */
    private boolean multibyteLanguage = false;

    /**
     * This field keeps the XletContext set by setXletContext().
     */
    private XletContext xletContext ;

    /**
     * This field keeps the keyboard type in use.
     */
    private long keyboardType = SOFT_KEYBOARD;

    /** Software keyboard flag */
    public static final long SOFT_KEYBOARD = 1L;

    /** Hardware keyboard flag */
    public static final long HARD_KEYBOARD = 2L;

    /** USB product ID of hardware keyboard */
    private short productId;

    /** USB vendor ID of hardware keyboard */
    private short vendorId;

    /**
     * Maps a language name to a keyboard layout name used when a hardware keyboard is selected.
     */
    private Map usbKeyLayout = null;
    
    private String wordPath = "";
    
    private Properties labelProperties;
    
    private Map softKeyKind = null;

    /**
     * Stops the shared USB keyboard controller when this singleton is collected.
     */
    protected void finalize() throws Throwable{
        USBKeyboardCtrl.getInstance().stop();
        super.finalize();
    }

    /** method for singleton of this class */
    private UIPartsSystem() {
        
        String temp = System.getProperty("dsdk.dsdk.version");
        if (temp == null) temp = "1";
        // Only the first character of the version property is used, so "2.1" gives 2; a missing
        // property counts as version 1.
        dsdkVersion = Integer.valueOf(temp.substring(0, 1)).intValue();
        System.out.println("dsdk.version=" + dsdkVersion);
    }
    
    /**
     * This method is used to generate an instance of UIPartsSystem.
     * UIPartsSystem has to have one instance in a application.
     *
     * @return an instance of UIPartsSystem
     */
    public static synchronized UIPartsSystem getInstance(){
        if (instance == null) {
            instance = new UIPartsSystem();
        }
        return instance;
    }


    /**
     * This method returns rootFrame.
     *
     * @return rootFrame If not set, method returns null.
     */
    public Window getRootFrame(){
        if (rootFrame == null) {
            System.out.println("[SDK_F_UIPAT]" + "There is no rootFrame. ");
        }
        return rootFrame;
    }

    /**
     * This method is used to set rootFrame to this class.
     * The key listener of UIParts is registered to the root frame.
     *
     * @param rootFrame root frame
     */
    public void setRootFrame(Window rootFrame){
        this.rootFrame = rootFrame;
        
        // Removing before adding keeps the shared listener from being registered twice when the
        // same frame is set again.
        this.rootFrame.removeKeyListener(ListenerExecutor.getInstance());
        this.rootFrame.addKeyListener(ListenerExecutor.getInstance());
    }

    /**
     * Get current using language.
     * @return current language name like 'en_US'.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * This method checks the language whether or not uses 2-Byte code.
     *
     * @return true if the language in setLanguage() method uses 2-Byte code, or return false.
     */
    public boolean isMultibyteLanguage() {
        return multibyteLanguage;
    }
    
    /**
     * Set current language.
     * Default language is 'en_US'.
     * @param lang language ex.'ja_JP', 'en_US'
     * @param multibyte If the language use 2-Byte characters, set true.
     */
    public synchronized void setLanguage(String lang, boolean multibyte) {
        // Label properties are reloaded only when the language really changes.
        if(!this.language.equals(lang)) {
            this.language = lang;
            this.labelProperties = null;
            loadLabelProperties();
        }else{
            this.language = lang;
        }
        this.multibyteLanguage = multibyte;
        if (getKeyboardType() == UIPartsSystem.HARD_KEYBOARD) {
            String curLang = lang;
            Map map = getUsbKeyLayout();
            // Falls back to US English when no layout is mapped for the language or the entry is
            // not a String.
            if (map != null && map.get(curLang) instanceof String) {
                KeyboardLanguage setLang = null;
                String curObj = (String) map.get(curLang);
                setLang = UsbKeyLayout.getKeyboardLanguage(curObj);
                USBKeyboardCtrl.getInstance().setLanguage(setLang);
            } else {
                USBKeyboardCtrl.getInstance().setLanguage(KeyboardLanguage.ENGLISH_US);
            }
        }
    }

    /**
     * Loads the properties lazily on first use; returns null for a key that is not in the file.
     */
    public String getLabelString(String labelKey) {
        if(this.labelProperties == null){
            loadLabelProperties();
        }
        
        return this.labelProperties.getProperty(labelKey);
    }

    /**
     * <p>
     * Load UIParts label properties from the word path.
     * </p>
     * <p>
     * The file uipartslabel_4llcd_[language].properties is read first.
     * If it does not exist, uipartslabel_4llcd.properties is read instead.
     * </p>
     */
    private void loadLabelProperties(){
        labelProperties = new Properties();
        try {
            // Files are looked up by plain concatenation, so the word path needs its trailing
            // separator.
            FileInputStream inputStream = new FileInputStream(getWordPath() + "uipartslabel_4llcd_" + language + ".properties");
            labelProperties.load(inputStream);
        } catch (FileNotFoundException e) {
            // When neither file can be read the properties stay empty and every label lookup
            // returns null.
            try {
                labelProperties.load(new FileInputStream( getWordPath() + "uipartslabel_4llcd.properties"));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Confirm whether a hardware keyboard is in use.
     * @return true if the keyboard type is HARD_KEYBOARD and a USB keyboard is connected, otherwise false.
     */
    public boolean isUSBKeyboard() {
        
        boolean isUsbKeyboard = true;
        
        if (this.keyboardType == HARD_KEYBOARD) {
            isUsbKeyboard = USBKeyboardCtrl.getInstance().isConnected();
        } else {
            isUsbKeyboard = false;
        }
        
        return isUsbKeyboard;
    }
    
    /**
     * This method returns the XletContext which was set by setXletContext().
     * @return Xlet context
     */
    public XletContext getXletContext(){
        return this.xletContext;
    }

    /**
     * This method is used to set XletContext.
     * To use the hardware keyboard, XletContext is required.
     * @param context XletContext
     */
    public void setXletContext(XletContext context){
        this.xletContext = context;
        
        if (this.keyboardType == HARD_KEYBOARD) {
            USBKeyboardCtrl.getInstance().setXletContext(xletContext);
        }
    }

    /**
     * This method is used to get the keyboard type.
     * @return SOFT_KEYBOARD, HARD_KEYBOARD
     */
    public long getKeyboardType(){
        return this.keyboardType;
    }

    /**
     * This method sets the keyboard type by using keyboard type flag.
     * @param kbdType flag : {SOFT_KEYBOARD, HARD_KEYBOARD}
     */
    public void setKeyboardType(long kbdType){
        
        // The current device IDs are passed to the controller so the old candidate is removed
        // before a restart.
        short vendorId = this.vendorId;
        short productId = this.productId;
        
        long preKeyPadType = this.keyboardType;
        this.keyboardType = kbdType;
        
        // Switching to the hardware keyboard restarts the controller limited to candidate devices;
        // the XletContext is passed again if one was already set.
        if(kbdType == HARD_KEYBOARD){
            
            // initialization USBKeyboardCtrl class
            USBKeyboardCtrl.getInstance().removeCandidateDevice(vendorId,productId);
            USBKeyboardCtrl.getInstance().stop();
            USBKeyboardCtrl.getInstance().handleCandidateDevicesOnly(true);
            USBKeyboardCtrl.getInstance().addCandidateDevice(vendorId,productId);
            USBKeyboardCtrl.getInstance().start();
            if(xletContext!=null){
                USBKeyboardCtrl.getInstance().setXletContext(xletContext);
            }
            
        } else if (preKeyPadType == HARD_KEYBOARD) {
        	
            // クローズ処理
        	USBKeyboardCtrl.getInstance().closeUSBKeyboardString();
        	
        	USBKeyboardCtrl.getInstance().removeCandidateDevice(vendorId, productId);
            USBKeyboardCtrl.getInstance().stop();
            
        }
    }

    /**
     * This method sets 'vendorId' and 'productId' to identify devices.
     * Please set them before setting keyboardType to HARD_KEYBOARD with setKeyboardType().
     * @param vendorId vendorId
     * @param productId productId
     */
    public void setUsbDevice(short vendorId,short productId){
        
        short preVendorId = this.vendorId;
        short preProductId = this.productId;
        
        this.vendorId = vendorId;
        this.productId =  productId;
        
        // While the hardware keyboard is active, the old device is removed and the new one added
        // around a restart of the controller.
        if (keyboardType == HARD_KEYBOARD) {
            // USBKeyboardCtrlの初期化
            USBKeyboardCtrl.getInstance().removeCandidateDevice(preVendorId,preProductId);
            USBKeyboardCtrl.getInstance().stop();
            USBKeyboardCtrl.getInstance().handleCandidateDevicesOnly(true);
            USBKeyboardCtrl.getInstance().addCandidateDevice(vendorId,productId);
            USBKeyboardCtrl.getInstance().start();
        }
    }

    /**
     * This method returns ProductID of Hardware keyboard.
     *  @return ProductID
     */
    public short getProductId(){
        return this.productId;
    }

    /**
     * This method returns VenderID of Hardware keyboard.
     * @return VenderID short
     */
    public short getVendorId(){
        return this.vendorId;
    }
    
    public Map getUsbKeyLayout() {
        return usbKeyLayout;
    }

    public void setUsbKeyLayout(Map usbKeyLayout) {
        this.usbKeyLayout = usbKeyLayout;
    }

    /**
     * This method sets LockEventListener for listening events occuring by locking/unlocking UIParts components.
     * By locking UIPartsComponent, you can change UIParts which you set as Listener to be operable or inoperable.
     * @param listener LockEventListener
     */
    public void setLockEventListener(LockEventListener listener){
        UIPartsSystem.lockEventListener = listener;
    }

    /**
     * This method removes locking event Listener. You should set this listener to null when you finished a screen.
     */
    public void removeLockEventListener(){
        lockEventListener = null;
    }

    /**
     * This method locks a UIParts Component which is in one of an UIParts window.
     * @param lockComponent Object lock UIPartsComponent
     * @return It locks the return of oneself hashcode ID.
     * @throws IOException If there is a UIParts Component that is locked in one of an UIParts window throw Exception.
     */
    final int lockComponent(UIPartsComponent lockComponent) throws IOException{
        // Only one component may hold the lock at a time; a second lock request fails until
        // unlockComponent() releases it.
        synchronized(lockObject){
            if (lockedComponent != null){
                throw new IOException();
            }
            lockedComponent = lockComponent;
            
            if(lockEventListener != null){
                // 1: locked
                lockEventListener.changeLockEvent(1);
            }
            // The hash code is the key that relockComponent() later checks.
            return lockedComponent.hashCode();
        }
    }

    /**
     * This method can overwrite lock of UIParts Component which has been already locked.
     * @param key locking Component key
     * @param changeLockComponent the Component which is changed to lock
     * @return locked oneself Component hasCode ID
     * @throws IOException if no Component is locked or the key does not match the locked Component.
     */
    final int relockComponent(int key, UIPartsComponent changeLockComponent) throws IOException {
        synchronized(lockObject){
            // The lock can only be passed on when something is locked and the caller's key matches
            // the current holder; no listener event is sent for the handover.
            if(!isLockedNotifyEvent()){
                throw new IOException();
            }
            if(lockedComponent.hashCode() != key){
                throw new IOException();
            }
            lockedComponent = changeLockComponent;
            return lockedComponent.hashCode();
        }
    }

    /**
     * Unlocks Component. This method checks Component whethor the same locked Component as it is or not.
     * @param unlockComponent Component which is unlocked
     */
    final void unlockComponent(UIPartsComponent unlockComponent){
        synchronized(lockObject){
            // Releasing is ignored unless the given component is the current holder, so other
            // components cannot clear the lock.
            if (lockedComponent != null && lockedComponent.equals(unlockComponent)) {
                lockedComponent = null;
                if(lockEventListener != null){
                    // 0: unlocked
                    lockEventListener.changeLockEvent(0);
                }
            }
        }
    }

    /**
     * This method gets the locked component.
     * @return component Locked component
     */
    final UIPartsComponent getLockedComponent(){
        return lockedComponent;
    }

    public boolean isLockedNotifyEvent(){
        if(this.lockedComponent == null){
            return false;
        }
        return true;
    }
    
    public String getWordPath() {
        return wordPath;
    }
    public void setWordPath(String wordPath) {
        this.wordPath = wordPath;
    }
    
    public Map getSoftKeyKind() {
        return softKeyKind;
    }

    public void setSoftKeyKind(Map softKeyKind) {
        this.softKeyKind = softKeyKind;
    }
    
}
