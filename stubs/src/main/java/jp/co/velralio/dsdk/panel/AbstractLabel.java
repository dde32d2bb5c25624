/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.AbstractLabel): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** A component that shows a text, aligned. */
public class AbstractLabel extends Component {

    private String text = "";

    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setText(Text text) {
        setText(text == null ? null : text.toString());
    }

    public String getText() {
        return text;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public String getShownText() {
        return text;
    }
}
