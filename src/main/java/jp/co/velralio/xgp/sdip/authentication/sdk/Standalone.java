package jp.co.velralio.xgp.sdip.authentication.sdk;

/**
 * A Standalone Provider implementation class
 */
public abstract class Standalone extends SdkProviderBase {
    
    /**
     * Construct instance.
     * 
     * @param authType authentication type
     */
    protected Standalone(String authType) {
        super(authType);
    }

    
    /**
     * Returns true because Standalone Provider has setting UI.
     * 
     * @return true
     */
    public final boolean isCreatable() {
        // Final, so every Standalone provider can be created from the settings UI and must supply
        // that UI through getUI.
        return true;
    }

}
