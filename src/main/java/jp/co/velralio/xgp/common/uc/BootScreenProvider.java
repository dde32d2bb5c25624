package jp.co.velralio.xgp.common.uc;

/**
 * BootScreenProvider is the tool to manage Boot Screen
 */
public class BootScreenProvider {
    private static UCBootScreen _bootScreen;
    
    /**
     * Each new provider replaces the shared boot screen; the last one built wins.
     */
    public BootScreenProvider(UCBootScreen bootScreen){
      _bootScreen = bootScreen;
    }
    
    public static UCBootScreen getBootScreen(){
        return _bootScreen;
    }
}
