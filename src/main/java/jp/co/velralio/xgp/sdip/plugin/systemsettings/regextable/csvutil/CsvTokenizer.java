package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil;

import java.util.Vector;

/**
 * Splits one CSV record into its items, the reverse of {@link CsvLine#getLine()}: items are
 * separated by commas, an item in double quotes may hold commas, and a doubled quote inside
 * quotes stands for one quote.
 */
public class CsvTokenizer {

    private final Vector tokens = new Vector();

    private int position = 0;

    /**
     * @param line CSV record (an empty line holds no items)
     */
    public CsvTokenizer(String line) {
        // A null or empty line gives no items, whereas any other line gives at least one.
        if (line == null || line.length() == 0) {
            return;
        }
        StringBuffer item = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    // Inside quotes a doubled quote is one literal quote: "a""b" gives a"b.
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        item.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    item.append(c);
                }
            } else if (c == '"') {
                // A quote opens quoting anywhere in an item and is itself dropped, so ab"c,d"e
                // gives abc,de.
                quoted = true;
            } else if (c == ',') {
                tokens.addElement(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        // The last item is always added: "a," gives a and an empty item.
        tokens.addElement(item.toString());
    }

    /**
     * @return true while items are left
     */
    public boolean hasMoreTokens() {
        return position < tokens.size();
    }

    /**
     * @return the next item, or null when none is left
     */
    public String nextToken() {
        if (!hasMoreTokens()) {
            return null;
        }
        return (String) tokens.elementAt(position++);
    }
}
