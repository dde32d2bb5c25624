/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Label): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

/** A text on the 4-line panel, in a box. */
public class Label extends Component {

    private String text = "";
    private Font font = Font.F12;

    public Label() {
    }

    public Label(String text) {
        setText(text);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setBox(Box box) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
    }

    public String getShownText() {
        return text;
    }

    public static class Box {

        public Box(Decoration decoration) {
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
