/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.ImageIcon): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import jp.co.velralio.dsdk.util.Enum;

/**
 * A BMP icon (from bytes, a file, a URL, a built-in resource or an icon number). Its size is read
 * from the BMP header; bytes that are not a BMP are refused with ImageIconAppendException.
 */
public class ImageIcon {

    private int width;
    private int height;
    private int x;
    private int y;
    private String source;
    private AttributeType attributeType = AttributeType.NONE;
    private AttributeColor attributeColor;

    public ImageIcon(byte[] bmp) throws ImageIconAppendException {
        readHeader(bmp);
        source = "bytes";
    }

    public ImageIcon(String path) throws ImageIconAppendException {
        this(read(path == null ? null : new File(path)));
        source = path;
    }

    public ImageIcon(URL url) throws ImageIconAppendException {
        this(read(url));
        source = String.valueOf(url);
    }

    public ImageIcon(Builtin builtin) {
        source = String.valueOf(builtin);
    }

    public ImageIcon(int iconId) {
        source = "icon:" + iconId;
    }

    private static byte[] read(File f) throws ImageIconAppendException {
        if (f == null || !f.isFile()) {
            throw new ImageIconAppendException("no image file: " + f);
        }
        try {
            return read(f.toURI().toURL());
        } catch (IOException e) {
            throw new ImageIconAppendException(e.toString());
        }
    }

    private static byte[] read(URL url) throws ImageIconAppendException {
        if (url == null) {
            throw new ImageIconAppendException("no image");
        }
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ImageIconAppendException(e.toString());
        }
    }

    private void readHeader(byte[] b) throws ImageIconAppendException {
        if (b == null || b.length < 26 || b[0] != 'B' || b[1] != 'M') {
            throw new ImageIconAppendException("not a BMP image");
        }
        width = le(b, 18);
        height = Math.abs(le(b, 22));
    }

    private static int le(byte[] b, int p) {
        return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8) | ((b[p + 2] & 0xff) << 16) | (b[p + 3] << 24);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Enum getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(AttributeType type) {
        attributeType = type;
    }

    public AttributeColor getAttributeColor() {
        return attributeColor;
    }

    public void setAttributeColor(AttributeColor color) {
        attributeColor = color;
    }

    /** Draws the icon on a component at (x, y). */
    public void paintIcon(Component c, int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void removeIcon(Component c) {
    }

    public String toString() {
        return "icon(" + source + ")";
    }

    /** Icons built into the panel. */
    public static class Builtin extends Enum {

        public static final Builtin C002DDIA = new Builtin("C002DDIA");

        protected Builtin(String name) {
            super(name);
        }
    }
}
