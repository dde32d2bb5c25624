/*
 * Holds a locale code, a display name and a multibyte flag for one language. Two instances are
 * equal when their locale codes match ignoring case.
 */
package jp.co.velralio.xgp.sdip.apl.util;

public class Language {

    private String locale;
    private String displayName;
    private boolean multibyte;

    public Language(String locale, String displayName, boolean multibyte) {
        this.locale = locale;
        this.displayName = displayName;
        this.multibyte = multibyte;
    }

    public String getLocale() {
        return locale;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMultibyte() {
        return multibyte;
    }

    public boolean equals(Object input) {
        boolean ret = false;
        // Any exception makes the result false, such as one from a null locale, a null argument or
        // an argument that is not a Language.
        try {
            ret = locale.equalsIgnoreCase(
                    ((Language) input).getLocale());
        } catch (Exception ex) {
        }
        return ret;
    }

}
