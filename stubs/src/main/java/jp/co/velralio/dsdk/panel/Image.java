/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Image): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** An image file (JPEG, BMP, ...) shown by an ImageItem; its size is read from the file. */
public class Image {

    private final URL url;

    private final File file;

    private int width = -1;

    private int height = -1;

    public Image(URL url) {
        this.url = url;
        this.file = null;
    }

    public Image(File file) {
        this.url = null;
        this.file = file;
    }

    public int getWidth() {
        readSize();
        return width;
    }

    public int getHeight() {
        readSize();
        return height;
    }

    /** Older name of getHeight. */
    public int getHeigit() {
        return getHeight();
    }

    private synchronized void readSize() {
        if (width >= 0 || (url == null && file == null)) {
            return;
        }
        width = 0;
        height = 0;
        try {
            InputStream in = url != null ? url.openStream() : new java.io.FileInputStream(file);
            try {
                ImageInputStream iis = ImageIO.createImageInputStream(in);
                Iterator readers = ImageIO.getImageReaders(iis);
                if (readers.hasNext()) {
                    ImageReader r = (ImageReader) readers.next();
                    r.setInput(iis);
                    width = r.getWidth(0);
                    height = r.getHeight(0);
                    r.dispose();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // an unreadable image has no size
        }
    }
}
