package jp.co.velralio.xgp.sdip.authentication.sdk;

/**
 * A GSNXTextInputCallback for an external SDK.
 */
public class GSNXTextInputCallback extends jp.co.velralio.xgp.common.authentication.GSNXTextInputCallback {

    /**
     * Fixed so that serialized instances stay compatible with this class.
     */
    private static final long serialVersionUID = 1065094204377992099L;


    /**
     * Construct instance.
     * @param prompt prompt string
     */
    public GSNXTextInputCallback(String prompt) {
        super(prompt);
    }
}
