package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Language setting for keyboard layout.
 * 
 *
 */
public class KeyboardLanguage {

	/**
	 * Predefined languages use the private constructor so their names get past the check in the
	 * public constructor.
	 */
	public static final KeyboardLanguage DUTCH = new KeyboardLanguage("DUTCH", 0);
	public static final KeyboardLanguage FRENCH_CANADA = new KeyboardLanguage("FRENCH_CANADA", 0);
	public static final KeyboardLanguage ENGLISH_US = new KeyboardLanguage("ENGLISH_US", 0);
	public static final KeyboardLanguage ENGLISH_UK = new KeyboardLanguage("ENGLISH_UK", 0);
	public static final KeyboardLanguage FRENCH = new KeyboardLanguage("FRENCH", 0);
	public static final KeyboardLanguage GERMAN = new KeyboardLanguage("GERMAN", 0);
	public static final KeyboardLanguage ITALIAN = new KeyboardLanguage("ITALIAN", 0);
	public static final KeyboardLanguage SPANISH = new KeyboardLanguage("SPANISH", 0);
	public static final KeyboardLanguage SPANISH_LATINAMERICA = new KeyboardLanguage("SPANISH_LATINAMERICA", 0);
	public static final KeyboardLanguage JAPANESE = new KeyboardLanguage("JAPANESE", 0);

	private String language = null;

	/**
     * Creates a custom keyboard language.
     * Names of the predefined languages are rejected.
     * @param language keyboard language identification string (null is treated as empty)
     * @exception IllegalArgumentException if the name of a predefined language is given
     */
	public KeyboardLanguage(String language) {
		// Null becomes "" so equals and hashCode never see a null name.
		if (language == null) {
			language = "";
		}
		// Keeps custom languages from taking a predefined name, which would make them equal to
		// that constant. The check is exact and case-sensitive, so "german" is accepted.
		if ("DUTCH".equals(language)
			|| "ENGLISH_US".equals(language)
			|| "ENGLISH_UK".equals(language)
			|| "FRENCH".equals(language)
			|| "FRENCH_CANADA".equals(language)
			|| "GERMAN".equals(language)
			|| "ITALIAN".equals(language)
			|| "SPANISH".equals(language)
			|| "SPANISH_LATINAMERICA".equals(language)
			|| "JAPANESE".equals(language)) {
			throw new IllegalArgumentException("Prohibited word : " + language);
		}
		this.language = language;
	}

	/**
	 * Creates a predefined keyboard language without the name check.
	 */
	private KeyboardLanguage(String language, int unused) {
		this.language = language;
	}

	/**
     * Gets keyboard language identification string.
     * @return keyboard language identification string
     */
	public String getLanguage() {
		return this.language;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof KeyboardLanguage)) {
			return false;
		}
		// Equality and hash follow the name only, so a custom language equals another custom one
		// with the same name.
		return language.equals(((KeyboardLanguage)obj).language);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return language.hashCode();
	}
	
}
