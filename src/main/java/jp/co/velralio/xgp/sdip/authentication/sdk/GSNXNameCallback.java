package jp.co.velralio.xgp.sdip.authentication.sdk;

/**
 * A GSNXNameCallback for an external SDK.
 */
public class GSNXNameCallback extends jp.co.velralio.xgp.common.authentication.GSNXNameCallback {
    
    /**
     * Fixed so that serialized instances stay compatible with this class.
     */
    private static final long serialVersionUID = -7197079462324594041L;


    /**
     * Construct instance.
     * @param prompt prompt string
     */
    public GSNXNameCallback(String prompt) {
        super(prompt);
    }
}
