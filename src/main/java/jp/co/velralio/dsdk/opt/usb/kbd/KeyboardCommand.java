/*
 * Defines a fixed set of named keyboard commands for keys that are not plain characters, each
 * holding only its name string. The constructor is private, so the constants declared here are the
 * only instances. getCommand maps a name back to its constant, and toString returns that name, so
 * the two round-trip. equals and hashCode both use the name, so commands with the same name behave
 * alike in lists, sets and maps.
 */
package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Keyboard command input.
 *
 */
public class KeyboardCommand implements KeyboardInput {

	/**
	 * Each constant's name must match the string tested for it in getCommand exactly, or
	 * getCommand returns null for that key.
	 */
	public static final KeyboardCommand BACKSPACE = new KeyboardCommand("BACKSPACE");
	public static final KeyboardCommand ESCAPE = new KeyboardCommand("ESCAPE");
	public static final KeyboardCommand ENTER = new KeyboardCommand("ENTER");
	public static final KeyboardCommand TAB = new KeyboardCommand("TAB");
	public static final KeyboardCommand SPACE = new KeyboardCommand("SPACE");
	public static final KeyboardCommand ARROW_UP = new KeyboardCommand("ARROW_UP");
	public static final KeyboardCommand ARROW_DOWN = new KeyboardCommand("ARROW_DOWN");
	public static final KeyboardCommand ARROW_LEFT = new KeyboardCommand("ARROW_LEFT");
	public static final KeyboardCommand ARROW_RIGHT = new KeyboardCommand("ARROW_RIGHT");
	public static final KeyboardCommand PAGE_UP = new KeyboardCommand("PAGE_UP");
	public static final KeyboardCommand PAGE_DOWN = new KeyboardCommand("PAGE_DOWN");
	public static final KeyboardCommand F1 = new KeyboardCommand("F1");
	public static final KeyboardCommand F2 = new KeyboardCommand("F2");
	public static final KeyboardCommand F3 = new KeyboardCommand("F3");
	public static final KeyboardCommand F4 = new KeyboardCommand("F4");
	public static final KeyboardCommand F5 = new KeyboardCommand("F5");
	public static final KeyboardCommand F6 = new KeyboardCommand("F6");
	public static final KeyboardCommand F7 = new KeyboardCommand("F7");
	public static final KeyboardCommand F8 = new KeyboardCommand("F8");
	public static final KeyboardCommand F9 = new KeyboardCommand("F9");
	public static final KeyboardCommand F10 = new KeyboardCommand("F10");
	public static final KeyboardCommand F11 = new KeyboardCommand("F11");
	public static final KeyboardCommand F12 = new KeyboardCommand("F12");
	public static final KeyboardCommand PRINTSCREEN = new KeyboardCommand("PRINTSCREEN");
	public static final KeyboardCommand SCROLL = new KeyboardCommand("SCROLL");
	public static final KeyboardCommand INSERT = new KeyboardCommand("INSERT");
	public static final KeyboardCommand DELETE = new KeyboardCommand("DELETE");
	public static final KeyboardCommand HOME = new KeyboardCommand("HOME");
	public static final KeyboardCommand END = new KeyboardCommand("END");
	public static final KeyboardCommand PAUSE = new KeyboardCommand("PAUSE");
	public static final KeyboardCommand APPLICATION = new KeyboardCommand("APPLICATION");
	public static final KeyboardCommand CAPSLOCK = new KeyboardCommand("CAPSLOCK");
	public static final KeyboardCommand NUMLOCK = new KeyboardCommand("NUMLOCK");
	
	/**
	 * Every constant passes a non-null literal, so s is never null on any instance and equals and
	 * hashCode can call it directly.
	 */
	private String s = null;

    /**
     * Creates object of KeyboardCommand.
     * @param s input command string
     */
	private KeyboardCommand(String s) {
		this.s = s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Returns the exact string getCommand accepts, so getCommand(F5.toString()) gives back F5.
		return s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Rejects null and every other type before the cast below, so the cast cannot fail.
		if (obj == null || !(obj instanceof KeyboardCommand)) {
			return false;
		}
		// Equality rests on the name alone: ENTER equals any KeyboardCommand whose name is
		// "ENTER".
		return s.equals(((KeyboardCommand)obj).s);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes the same name that equals compares, so equal commands always give equal hash
		// codes, as HashMap and HashSet need.
		return s.hashCode();
	}

    /**
     * Returns KeyboardCommand specified by string.
     * @param s String that indicates KeyboardCommand
     * @return KeyboardCommand. if String is not found, return null
     */
	public static KeyboardCommand getCommand(String s) {
    	// Calling equals on the literal means a null argument fails every test and falls through
    	// to return null instead of throwing. Matching is case-sensitive: "ENTER" returns ENTER,
    	// but "enter" returns null.
    	if ("BACKSPACE".equals(s)) {
    		return BACKSPACE;
    	} else if ("ESCAPE".equals(s)) {
    		return ESCAPE;
    	} else if ("ENTER".equals(s)) {
    		return ENTER;
    	} else if ("TAB".equals(s)) {
    		return TAB;
    	} else if ("SPACE".equals(s)) {
    		return SPACE;
    	} else if ("ARROW_UP".equals(s)) {
    		return ARROW_UP;
    	} else if ("ARROW_DOWN".equals(s)) {
    		return ARROW_DOWN;
    	} else if ("ARROW_LEFT".equals(s)) {
    		return ARROW_LEFT;
    	} else if ("ARROW_RIGHT".equals(s)) {
    		return ARROW_RIGHT;
    	} else if ("PAGE_UP".equals(s)) {
    		return PAGE_UP;
    	} else if ("PAGE_DOWN".equals(s)) {
    		return PAGE_DOWN;
    	} else if ("F1".equals(s)) {
    		return F1;
    	} else if ("F2".equals(s)) {
    		return F2;
    	} else if ("F3".equals(s)) {
    		return F3;
    	} else if ("F4".equals(s)) {
    		return F4;
    	} else if ("F5".equals(s)) {
    		return F5;
    	} else if ("F6".equals(s)) {
    		return F6;
    	} else if ("F7".equals(s)) {
    		return F7;
    	} else if ("F8".equals(s)) {
    		return F8;
    	} else if ("F9".equals(s)) {
    		return F9;
    	} else if ("F10".equals(s)) {
    		return F10;
    	} else if ("F11".equals(s)) {
    		return F11;
    	} else if ("F12".equals(s)) {
    		return F12;
    	} else if ("PRINTSCREEN".equals(s)) {
    		return PRINTSCREEN;
    	} else if ("SCROLL".equals(s)) {
    		return SCROLL;
    	} else if ("INSERT".equals(s)) {
    		return INSERT;
    	} else if ("DELETE".equals(s)) {
    		return DELETE;
    	} else if ("HOME".equals(s)) {
    		return HOME;
    	} else if ("END".equals(s)) {
    		return END;
    	} else if ("PAUSE".equals(s)) {
    		return PAUSE;
    	} else if ("APPLICATION".equals(s)) {
    		return APPLICATION;
    	} else if ("CAPSLOCK".equals(s)) {
    		return CAPSLOCK;
    	} else if ("NUMLOCK".equals(s)) {
    		return NUMLOCK;
    	}
    	// Reached for null or any name not tested above, so callers must check the result for
    	// null.
    	return null;
	}

}
