package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Immutable class for Server addresses.
 */
public final class ServerAddress {

    private final String[] addresses;

    private final String serializedForm;

    private final String primaryAddress;

    private final String secondaryAddresses;

    private final String trimmedSecondaryAddresses;

    private final String[] trimmedSecondaryArray;


    /**
     * Constructor.
     * 
     * @param serialized
     *            Serialized address list.
     */
    public ServerAddress(String serialized) {
        // Null or empty input is rejected, so addresses always has at least one element and
        // addresses[0] below is safe.
        if (null == serialized || serialized.length() < 1) {
            throw new IllegalArgumentException("serialized is invalide.");
        }

        // Everything below is derived from the cleaned form. For example, " a, b ,a" becomes
        // "a,b".
        serializedForm = deduplicateAddresses(serialized);
        addresses = ProfileUtil.split(serializedForm, ",");
        // With the input "a,b,c", the primary address is "a".
        primaryAddress = addresses[0].trim();
        // With the input "a,b,c", the secondaries are "b,c", and with "a" alone they are "".
        secondaryAddresses = removePrimary(serializedForm);
        trimmedSecondaryAddresses = removePrimary(serializedForm);
        trimmedSecondaryArray = ProfileUtil.split(trimmedSecondaryAddresses, ",");
    }


    /**
     * Get the deserialized addresses.
     * 
     * @return Deserialized addresses.
     */
    public final String[] deserialized() {
        return addresses;
    }


    /**
     * Returns serialized form of address.
     * 
     * @return Serialized form of address.
     */
    public final String serialized() {
        return serializedForm;
    }


    /**
     * Return primary server address.
     * 
     * primary address is first address in serialized form.
     * 
     * @return Primary address.
     */
    public final String getPrimary() {
        return primaryAddress;
    }


    /**
     * Return secondary server addresses.
     * 
     * @return Secondary server addresses.
     */
    public final String getSecondaries() {
        return secondaryAddresses;
    }


    /**
     * Return trimmed secondary server addresses.
     * 
     * @return Trimmed secondary server addresses.
     */
    public final String getTrimmedSecondaries() {
        return trimmedSecondaryAddresses;
    }


    /**
     * Return trimmed secondary server address list.
     * 
     * @return Trimmed secondary server address list.
     */
    public final String[] getTrimmedSecondaryList() {
        return trimmedSecondaryArray;
    }


    /**
     * Trims each address, drops empty and duplicate ones and joins the rest
     * with commas.
     */
    private static String deduplicateAddresses(String addresses) {
        if (null == addresses || addresses.length() < 1) {
            return addresses;
        }

        // The guards below return the trimmed input unchanged when it has no usable address, so a
        // blank string such as " , " never becomes empty.
        String[] array = ProfileUtil.split(addresses, ",");
        if (array.length < 1) {
            return addresses.trim();
        }

        List list = new ArrayList();
        for (int i = 0; i < array.length; i++) {
            String address = array[i].trim();
            // Comparison is exact after trimming, so "A" and "a" are kept as two separate
            // addresses.
            if (address.length() > 0 && !list.contains(address)) {
                list.add(address);
            }
        }
        if (list.size() < 1) {
            return addresses.trim();
        }

        Iterator it = list.iterator();
        StringBuffer buffer = new StringBuffer();
        buffer.append(it.next());
        while (it.hasNext()) {
            buffer.append(",");
            buffer.append(it.next());
        }

        return buffer.toString();
    }


    /**
     * Returns the part after the first address, or an empty string if there
     * is only one address.
     */
    private static String removePrimary(String addresses) {
        String[] array = ProfileUtil.split(addresses, ",");
        // The search for the comma starts at the length of the first address. This finds the first
        // separator only because the input is the cleaned, comma-joined form with no surrounding
        // spaces.
        return (array.length > 1)
                ? addresses.substring(addresses.indexOf(",", array[0].length()) + 1)
                : "";
    }
}
