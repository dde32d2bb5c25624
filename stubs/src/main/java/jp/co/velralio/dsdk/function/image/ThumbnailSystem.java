/*
 * Stand-in for the device SDK's thumbnail maker. reqCreateThumbnial (sic, as the SDK names it)
 * reads a scanned page with javax.imageio and writes a JPEG thumbnail named
 * prefix + "-" + 5-digit page + "-" + ("L" for type 1, "S" for type 2) + ".jpg" into the folder.
 */
package jp.co.velralio.dsdk.function.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

public class ThumbnailSystem {

    private static final int TYPE_LARGE = 0x01;
    private static final int TYPE_SMALL = 0x02;

    public ThumbnailSystem() {
    }

    public boolean reqCreateThumbnial(ThumbnailSource source, int page, int type, String path) throws IOException {
        if (source == null || (type != TYPE_LARGE && type != TYPE_SMALL)) {
            throw new IllegalArgumentException("source " + source + ", type " + type);
        }
        File pageFile = source.getPage(page);
        if (pageFile == null) {
            return false;
        }
        BufferedImage image = ImageIO.read(pageFile);
        if (image == null) {
            throw new IOException("not a readable image: " + pageFile);
        }
        int max = type == TYPE_SMALL ? 120 : 480;
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        String name = source.getOutputFiles().getPrefix() + "-" + new DecimalFormat("00000").format(page) + "-"
            + (type == TYPE_SMALL ? "S" : "L") + ".jpg";
        File dir = new File(path);
        dir.mkdirs();
        return ImageIO.write(thumb, "jpg", new File(dir, name));
    }
}
