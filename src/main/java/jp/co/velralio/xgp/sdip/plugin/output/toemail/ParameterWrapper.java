package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.util.smtp.util.SdkUtil;

/**
 * 
 * <p/>
 * ParameterWrapper class
 * <p/>
 * 
 */
public final class ParameterWrapper {

    private Map params = new HashMap(); // NOPMD

    /**
     * construct method of ParameterWrapper class
     * 
     * @param originalParams originalParams
     */
    public ParameterWrapper(Map originalParams) {
        // A null map leaves the wrapper on its own empty HashMap; otherwise the caller's map is
        // shared and put writes into it.
        if (originalParams != null) {
            params = originalParams;
        }
    }

    /**
     * 
     * get parameter of string
     * 
     * @param key key constant
     * @return param value
     */
    public String getParamAsString(final String key) {
        // A missing key yields the text "null", not a null reference.
        return String.valueOf(params.get(key));
    }

    /**
     * 
     * @param key key
     * @return param value
     * @throws PluginException exception
     */
    public String getMandoryParamter(final String key) throws PluginException {
        // A non-String value fails the cast with ClassCastException instead of the parameter
        // error.
        String temp = (String) params.get(key);
        if (null == temp || "".equals(temp)) {
            // parameter is empty
            // parameter of {0} must input!
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Parameter of " + key + " must input!");
        }

        return temp;
    }

    /**
     * 
     * get parameter of object
     * 
     * @param key key constant
     * @return param value
     */
    public Object getParamAsObj(final String key) {
        return (params.get(key));
    }

    /**
     * 
     * get int parameter
     * 
     * @param key key constant
     * @param def default value
     * @return param value
     */
    public int getIntParam(final String key, int def) {
        // A missing, non-numeric or non-String value falls back to def, because every exception is
        // caught below.
        String temp = (String) params.get(key);
        int ret = def;

        try {
            ret = Integer.parseInt(temp);
        } catch (Exception e) {
            // If the setting value is not a integer, set default value.
        }

        return ret;
    }

    /**
     * 
     * if containKey return true, else false.
     * 
     * @param key key constant
     * @return param value
     */
    public boolean contains(String key) {
        return params.containsKey(key);
    }

    /**
     * 
     * get boolean parameter
     * 
     * @param key key constant
     * @return param value
     */
    public boolean getBoolean(final String key) {
        // True only for "true" in any case; a missing key reads as "null" and gives false.
        return Boolean.valueOf(getParamAsString(key));
    }

    /**
     * 
     * get boolean parameter
     * 
     * @param key key constant
     * @param defaultValue default value
     * @return param value
     */
    public boolean getBoolean(final String key, boolean defaultValue) {
        boolean ret = defaultValue;
        // A key present with a null value counts as present and so gives false, not defaultValue.
        if (contains(key)) {
            ret = getBoolean(key);
        }

        return ret;
    }

    /**
     * 
     * @return params
     */
    public Map getInternal() {
        // Returns a copy, so changes to the result do not reach the wrapped map.
        Map responseParam = new HashMap(SdkUtil.getInitSize(params.size()));
        responseParam.putAll(params);
        return responseParam;
    }

    /**
     * 
     * @param key key
     * @param value value
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }
}
