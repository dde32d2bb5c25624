package jp.co.velralio.xgp.common.uiframework;

/**
 * Decrypts UIPart values.
 */
public interface UIPartValueDecripter {

    /**
    * Decrypts a value.
    * @param value encrypted value
    * @return decrypted value
    */
    public String decrypt(String value);
}
