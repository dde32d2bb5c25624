/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.ImageItem): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** An image shown on a window, cut and reduced by its option. */
public class ImageItem extends Component {

    private ImageOption option = new ImageOption();

    public ImageItem(Image image) {
    }

    public ImageOption getOption() {
        return option;
    }

    public void setOption(ImageOption option) {
        this.option = option;
    }

    /** The reduction applied, in percent. */
    public char getReductRate() {
        return (char) Math.round(option.getReduct() * 100);
    }
}
