/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.LabelArea): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.dsdk.util.Enum;

/** Several lines of text in a box. */
public class LabelArea extends Component {

    private final List lines = new ArrayList();

    private int displayedLines = 1;

    private Box box = new Box(Box.Decoration.NONE);

    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;

    private VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    public synchronized void addText(String line) {
        lines.add(line == null ? "" : line);
    }

    public synchronized void addText(Text[] texts) {
        for (int i = 0; texts != null && i < texts.length; i++) {
            lines.add(texts[i] == null ? "" : texts[i].toString());
        }
    }

    public synchronized void addText(Text text) {
        addText(new Text[] {text});
    }

    public synchronized void addText(String[] texts) {
        for (int i = 0; texts != null && i < texts.length; i++) {
            addText(texts[i]);
        }
    }

    public synchronized void setText(String text, int index) {
        if (index >= 0 && index < lines.size()) {
            lines.set(index, text == null ? "" : text);
        }
    }

    public synchronized void setText(Text text, int index) {
        setText(text == null ? null : text.toString(), index);
    }

    public synchronized void removeText(String text) {
        lines.remove(text);
    }

    public synchronized void removeText(Text text) {
        if (text != null) {
            lines.remove(text.toString());
        }
    }

    public synchronized Text[] getTextList() {
        Text[] t = new Text[lines.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = new Text((String) lines.get(i));
        }
        return t;
    }

    public synchronized void removeText(int index) {
        if (index >= 0 && index < lines.size()) {
            lines.remove(index);
        }
    }

    public synchronized int getRows() {
        return lines.size();
    }

    public synchronized String[] getStringList() {
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    public synchronized String getText() {
        return String.join("\n", lines);
    }

    public synchronized String getText(int index) {
        return index >= 0 && index < lines.size() ? (String) lines.get(index) : null;
    }

    public void setDisplayedLines(int n) {
        displayedLines = n;
    }

    public int getDisplayedLines() {
        return displayedLines;
    }

    public void setBox(Box box) {
        this.box = box;
    }

    public Box getBox() {
        return box;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getShownText() {
        return getText().replace('\n', '|');
    }

    /** The frame drawn around the text. */
    public static class Box {

        private final Decoration decoration;

        public Box(Decoration decoration) {
            this.decoration = decoration;
        }

        public Enum getDecoration() {
            return decoration;
        }

        public static class Decoration extends Enum {

            public static final Decoration NONE = new Decoration("NONE");
            public static final Decoration SQUARE = new Decoration("SQUARE");
            public static final Decoration UNDERLINED = new Decoration("UNDERLINED");

            protected Decoration(String name) {
                super(name);
            }
        }
    }
}
