/*
 * Stand-in for the device's javax.usb implementation (the UsbServices that javax.usb.properties
 * names): not the device's code. usb-api 1.0.2 holds only the API; a PC has no device USB stack.
 * Its root hub has one port; when the system property dsdk.usb.keyboard.reports names a file,
 * that port holds one HID boot keyboard (vendor 0x0001, product 0x0001, one interface of class 3,
 * subclass 1, protocol 1 with one interrupt IN endpoint). The keyboard's key reports are read from
 * the file as it grows: one 8-byte report a line, in hex (e.g. "00 00 1e 00 00 00 00 00" for the
 * key 1 pressed, then "00 00 00 00 00 00 00 00" for released); a line starting with # is skipped.
 * Without the property the hub's port is empty. Only the members the project (008) calls answer;
 * any other throws UnsupportedOperationException.
 */
package jp.co.velralio.dsdk.util.usb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbConfigurationDescriptor;
import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfaceDescriptor;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.UsbPort;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesListener;
import javax.usb.util.DefaultUsbControlIrp;

/**
 * Every hub, port, device, descriptor and pipe is a dynamic proxy over a Part, which maps a member
 * name to a fixed value or to an Answer that runs on each call. The constructor builds the root
 * hub and its port first, so that the keyboard built by keyboard() can name that port as its
 * parent. Each ReportPipe keeps its own offset into the reports file.
 */
public class UsbKeyboardServices implements UsbServices {

    public static final String REPORTS_PROPERTY = "dsdk.usb.keyboard.reports";

    private final List listeners = new ArrayList();

    private final UsbHub root;

    public UsbKeyboardServices() {
        String reports = System.getProperty(REPORTS_PROPERTY);
        Part hub = new Part();
        Part port = new Part();
        hub.set("isUsbHub", Boolean.TRUE).set("isRootUsbHub", Boolean.TRUE).set("getParentUsbPort", null);
        root = (UsbHub) hub.proxy(UsbHub.class);
        UsbPort usbPort = (UsbPort) port.proxy(UsbPort.class);
        port.set("getUsbHub", root).set("getPortNumber", Byte.valueOf((byte) 1));
        hub.set("getUsbPorts", Collections.singletonList(usbPort));
        port.set("getUsbDevice", reports == null ? null : keyboard(usbPort, new File(reports)));
        port.set("isUsbDeviceAttached", Boolean.valueOf(reports != null));
    }

    /** The keyboard on the port: device, configuration, interface, endpoint and pipe. */
    private static UsbDevice keyboard(UsbPort port, File reports) {
        Part device = new Part();
        Part descriptor = new Part();
        Part configuration = new Part();
        Part intf = new Part();
        Part intfDescriptor = new Part();
        Part endpoint = new Part();
        UsbDevice usbDevice = (UsbDevice) device.proxy(UsbDevice.class);
        UsbInterface usbInterface = (UsbInterface) intf.proxy(UsbInterface.class);
        UsbEndpoint usbEndpoint = (UsbEndpoint) endpoint.proxy(UsbEndpoint.class);
        descriptor.set("idVendor", Short.valueOf((short) 1)).set("idProduct", Short.valueOf((short) 1))
                .set("bcdDevice", Short.valueOf((short) 0x100)).set("bDeviceClass", Byte.valueOf((byte) 0));
        Part configDescriptor = new Part().set("bConfigurationValue", Byte.valueOf((byte) 1))
                .set("bNumInterfaces", Byte.valueOf((byte) 1));
        configuration.set("getUsbConfigurationDescriptor", configDescriptor.proxy(UsbConfigurationDescriptor.class))
                .set("getUsbInterfaces", Collections.singletonList(usbInterface))
                .set("getUsbInterface", usbInterface).set("isActive", Boolean.TRUE);
        intfDescriptor.set("bInterfaceClass", Byte.valueOf((byte) 3)).set("bInterfaceSubClass", Byte.valueOf((byte) 1))
                .set("bInterfaceProtocol", Byte.valueOf((byte) 1)).set("bInterfaceNumber", Byte.valueOf((byte) 0));
        intf.set("getUsbInterfaceDescriptor", intfDescriptor.proxy(UsbInterfaceDescriptor.class))
                .set("getUsbEndpoints", Collections.singletonList(usbEndpoint)).set("isActive", Boolean.TRUE)
                .set("isClaimed", Boolean.FALSE);
        // Claim and release only flip isClaimed and check nothing, unlike javax.usb, where
        // claiming an interface that is already claimed throws UsbClaimException.
        intf.on("claim", new Answer() {
            public Object answer(Part p, Object[] args) {
                p.set("isClaimed", Boolean.TRUE);
                return null;
            }
        }).on("release", new Answer() {
            public Object answer(Part p, Object[] args) {
                p.set("isClaimed", Boolean.FALSE);
                return null;
            }
        });
        Part endpointDescriptor = new Part().set("bEndpointAddress", Byte.valueOf((byte) 0x81))
                .set("bmAttributes", Byte.valueOf((byte) 3)).set("wMaxPacketSize", Short.valueOf((short) 8));
        endpoint.set("getDirection", Byte.valueOf((byte) 0x80)).set("getType", Byte.valueOf((byte) 3))
                .set("getUsbEndpointDescriptor", endpointDescriptor.proxy(UsbEndpointDescriptor.class))
                .set("getUsbPipe", new ReportPipe(reports).proxy(UsbPipe.class));
        device.set("isUsbHub", Boolean.FALSE).set("getParentUsbPort", port)
                .set("getUsbDeviceDescriptor", descriptor.proxy(UsbDeviceDescriptor.class))
                .set("getActiveUsbConfiguration", configuration.proxy(UsbConfiguration.class));
        // Any control IRP is completed at once with no transfer and no data, whatever its request
        // type or value.
        device.on("createUsbControlIrp", new Answer() {
            public Object answer(Part p, Object[] args) {
                return new DefaultUsbControlIrp(((Byte) args[0]).byteValue(), ((Byte) args[1]).byteValue(),
                        ((Short) args[2]).shortValue(), ((Short) args[3]).shortValue());
            }
        }).on("syncSubmit", new Answer() {
            // SET_IDLE and SET_PROTOCOL: the keyboard accepts them
            public Object answer(Part p, Object[] args) {
                ((UsbControlIrp) args[0]).complete();
                return null;
            }
        });
        return usbDevice;
    }

    public UsbHub getRootUsbHub() {
        return root;
    }

    public void addUsbServicesListener(UsbServicesListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeUsbServicesListener(UsbServicesListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public String getApiVersion() {
        return javax.usb.Version.getApiVersion();
    }

    public String getImpVersion() {
        return "1.0";
    }

    public String getImpDescription() {
        return "USB keyboard stand-in (key reports from " + REPORTS_PROPERTY + ")";
    }

    /** What a member answers when it is called with the given arguments. */
    interface Answer {
        Object answer(Part part, Object[] args) throws Exception;
    }

    /** One USB object: the values and answers of the members the project calls. */
    static class Part implements InvocationHandler {

        private final java.util.Map values = new java.util.HashMap();

        Part set(String member, Object value) {
            values.put(member, value);
            return this;
        }

        Part on(String member, Answer answer) {
            values.put(member, answer);
            return this;
        }

        Object proxy(Class type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, this);
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            } else if (name.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            } else if (name.equals("toString")) {
                return "usb " + values.keySet();
            }
            if (!values.containsKey(name)) {
                throw new UnsupportedOperationException(name + " (USB stand-in)");
            }
            Object value = values.get(name);
            return value instanceof Answer ? ((Answer) value).answer(this, args) : value;
        }
    }

    /** The interrupt IN pipe: syncSubmit waits for the next reports in the file. */
    static class ReportPipe extends Part {

        private final File reports;

        private long read;

        private volatile boolean open;

        ReportPipe(File reports) {
            this.reports = reports;
            set("isOpen", Boolean.FALSE);
            // Opening does not require the interface to be claimed and may be repeated, unlike
            // javax.usb, which throws UsbNotClaimedException for an unclaimed interface.
            on("open", new Answer() {
                public Object answer(Part p, Object[] args) {
                    open = true;
                    set("isOpen", Boolean.TRUE);
                    return null;
                }
            });
            on("close", new Answer() {
                public Object answer(Part p, Object[] args) {
                    open = false;
                    set("isOpen", Boolean.FALSE);
                    return null;
                }
            });
            on("syncSubmit", new Answer() {
                public Object answer(Part p, Object[] args) throws Exception {
                    return Integer.valueOf(next((byte[]) args[0]));
                }
            });
        }

        /** Fills data with the whole reports written since the last call; waits for one. */
        int next(byte[] data) throws UsbException, InterruptedException {
            while (true) {
                if (!open) {
                    throw new UsbNotOpenException("pipe closed");
                }
                List lines = newLines();
                if (!lines.isEmpty()) {
                    int n = 0;
                    for (int i = 0; i < lines.size() && n + 8 <= data.length; i++) {
                        String[] hex = ((String) lines.get(i)).trim().split("\\s+");
                        for (int j = 0; j < 8; j++) {
                            data[n + j] = j < hex.length ? (byte) Integer.parseInt(hex[j], 16) : 0;
                        }
                        n += 8;
                    }
                    return n;
                }
                Thread.sleep(50);
            }
        }

        /** The complete report lines added to the file since it was last read. */
        private List newLines() throws UsbException {
            List lines = new ArrayList();
            if (!reports.isFile()) {
                return lines;
            }
            try {
                RandomAccessFile f = new RandomAccessFile(reports, "r");
                try {
                    f.seek(read);
                    byte[] rest = new byte[(int) (f.length() - read)];
                    f.readFully(rest);
                    String text = new String(rest, "US-ASCII");
                    int end = text.lastIndexOf('\n');
                    if (end < 0) {
                        return lines;
                    }
                    read += end + 1;
                    String[] all = text.substring(0, end).split("\n");
                    for (int i = 0; i < all.length; i++) {
                        if (all[i].trim().length() > 0 && !all[i].trim().startsWith("#")) {
                            lines.add(all[i]);
                        }
                    }
                } finally {
                    f.close();
                }
            } catch (IOException e) {
                throw new UsbException(e.getMessage());
            }
            return lines;
        }
    }
}
