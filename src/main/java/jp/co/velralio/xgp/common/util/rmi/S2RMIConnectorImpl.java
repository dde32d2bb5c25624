/*
 * Calls a server's components over RMI. The constructor reads the host, port and service name once
 * from the property elements of a dicon XML file. Each invokeMethod call then looks the invoker up
 * at those coordinates and forwards the call, wrapping every failure in RMIException. Values the
 * file leaves out keep the exporter's defaults.
 */
package jp.co.velralio.xgp.common.util.rmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import jp.co.velralio.xgp.common.util.rmi.exception.RMIException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RMI client of the server's components. It reads the host, port and service name from the
 * properties of the exporter component in the server's dicon file (&lt;home&gt;/classes/&lt;dicon&gt;,
 * see {@link RemoteInvokeExporter}) and calls the {@link RemoteInvoker} bound there.
 */
public class S2RMIConnectorImpl implements RMIConnector {

    private String host = RemoteInvokeExporter.DEFAULT_HOST;
    /**
     * This is 1099, the standard RMI registry port.
     */
    private int port = Registry.REGISTRY_PORT;
    private String serviceName = RemoteInvokeExporter.DEFAULT_SERVICE_NAME;

    /**
     * @param home      the server's install folder
     * @param diconName the dicon file below home/classes, e.g. "remote-invoke.dicon"
     * @throws IOException when the dicon cannot be read
     */
    public S2RMIConnectorImpl(String home, String diconName) throws IOException {
        File dicon = new File(new File(home, "classes"), diconName);
        Reader in = new InputStreamReader(new FileInputStream(dicon), "UTF-8");
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(in);
            // Holds the name of the property element being read. Any end tag resets it, so text
            // outside a property element is ignored.
            String property = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "property".equals(parser.getName())) {
                    property = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && property != null) {
                    setProperty(property, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    property = null;
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed port is not caught here: Integer.parseInt's NumberFormatException leaves
            // the constructor unchanged, and the reader is closed either way.
            throw new IOException("bad dicon file " + dicon + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    private void setProperty(String name, String value) {
        // Strips one pair of enclosing double quotes, so a quoted "myhost" becomes myhost. The
        // length check leaves a lone quote character unchanged. Property names other than host,
        // port and serviceName are ignored.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        if ("host".equals(name)) {
            host = value;
        } else if ("port".equals(name)) {
            port = Integer.parseInt(value);
        } else if ("serviceName".equals(name)) {
            serviceName = value;
        }
    }

    public Object invokeMethod(String componentName, String methodName, Object[] args, String[] argTypes)
            throws RMIException {
        RemoteInvoker invoker;
        try {
            // The invoker is looked up anew on each call. An unreachable registry, an unbound name
            // or a bound object of another type all end in this RMIException.
            invoker = (RemoteInvoker) LocateRegistry.getRegistry(host, port).lookup(serviceName);
        } catch (Exception e) {
            throw new RMIException("cannot reach " + serviceName + " at " + host + ":" + port, e);
        }
        try {
            return invoker.invoke(componentName, methodName, args, argTypes);
        } catch (RemoteException e) {
            throw new RMIException("remote call " + componentName + "." + methodName + " failed", e);
        } catch (Exception e) {
            throw new RMIException(componentName + "." + methodName + " threw " + e, e);
        }
    }
}
