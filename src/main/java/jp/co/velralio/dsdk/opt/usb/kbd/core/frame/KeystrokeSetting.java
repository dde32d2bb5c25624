/*
 * Sets up the shared report size and idle rate for the keyboard code. The static block reads
 * defaults from a properties resource named after this class and checks each value against its
 * range. A value that is missing, unparsable or out of range falls back to 8 for report size and
 * 25 for idle rate. Both current values start from these defaults, and the setters replace them
 * only after the same range check.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;

public class KeystrokeSetting {

    /**
     * Set once in the static block to a value from 3 to 255, or to 8 when the property gives
     * nothing usable.
     */
    public static int DEFAULT_REPORTSIZE;
    public static int DEFAULT_IDLERATE;

    /**
     * Current value shared by all callers; it starts at the default and changes only through
     * setReportSize.
     */
    private static int reportSize;
    private static int idle;

    static {
        int repSize;
        int rate;

        // -1 fails both range checks below, so any failure to read a property ends in the fallback
        // value.
        repSize = -1;
        rate = -1;

        InputStream stream = null;
        try {
            String propFilename = null;
            propFilename = KeystrokeSetting.class.getName().replace('.', '/');
            // The class name becomes a resource path, so the lookup is
            // jp/co/velralio/dsdk/opt/usb/kbd/core/frame/KeystrokeSetting.properties.
            stream = KeystrokeSetting.class.getClassLoader().getResourceAsStream(propFilename + ".properties");

            Properties properties = new Properties();
            // A missing resource leaves stream null, and Properties.load(null) throws
            // NullPointerException, which the outer catch logs, leaving both values at -1.
            properties.load(stream);

            try {
                // A missing key gives null, and Integer.parseInt(null) throws
                // NumberFormatException, so only this value falls back.
                repSize = Integer.parseInt(properties.getProperty("default.reportsize"));
            } catch (final NumberFormatException e) {
                UsbDebug.log(KeystrokeSetting.class, "Failed to load default reportsize");
            }

            try {
                rate = Integer.parseInt(properties.getProperty("default.idlerate"));
            } catch (final NumberFormatException e) {
                UsbDebug.log(KeystrokeSetting.class, "Failed to load default idlerate");
            }

        } catch (final Exception e) {
            UsbDebug.log(KeystrokeSetting.class, "Failed to load default properties");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }

        // For example, a property of 2 gives 8, while 64 is kept as 64.
        if (repSize >= 3 && repSize <= 255) {
            DEFAULT_REPORTSIZE = repSize;
        } else {
            DEFAULT_REPORTSIZE = 8;
        }

        if (rate >= 1 && rate <= 255) {
            DEFAULT_IDLERATE = rate;
        } else {
            DEFAULT_IDLERATE = 25;
        }

        UsbDebug.log(KeystrokeSetting.class, "Default report size : " + DEFAULT_REPORTSIZE);
        // The logged figure is four times the stored rate, so the default 25 appears as 100.
        UsbDebug.log(KeystrokeSetting.class, "Default idle rate : " + DEFAULT_IDLERATE * 4);

        reportSize = DEFAULT_REPORTSIZE;
        idle = DEFAULT_IDLERATE;
    }

    public static void setReportSize(int size) {

        // Same bounds as the default check, but a bad value throws here instead of falling back.
        if (size < 3 || size > 255) {
            throw new IllegalArgumentException();
        }

        reportSize = size;

        UsbDebug.log(KeystrokeSetting.class, "Custom report size : " + reportSize);
    }

    public static int getReportSize() {
        return reportSize;
    }

    public static void setIdle(int rate) {

        if (rate < 1 || rate > 255) {
            throw new IllegalArgumentException();
        }

        idle = rate;

        UsbDebug.log(KeystrokeSetting.class, "Custom idle rate : " + idle * 4);
    }

    public static int getIdle() {
        return idle;
    }
}
