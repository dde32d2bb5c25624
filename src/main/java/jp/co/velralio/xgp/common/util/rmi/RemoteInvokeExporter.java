package jp.co.velralio.xgp.common.util.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * Server side of {@link RMIConnector}: the component that remote-invoke.dicon defines. Its init
 * method {@link #export()} starts an RMI registry on host:port and binds itself there as
 * serviceName; each call is passed to the component of that name found through
 * {@link InstanceProvider}, if it is one of the names in targets.
 *
 * <pre>
 * &lt;component name="RemoteInvoker" class="jp.co.velralio.xgp.common.util.rmi.RemoteInvokeExporter"&gt;
 *   &lt;property name="host"&gt;"127.0.0.1"&lt;/property&gt;
 *   &lt;property name="port"&gt;1099&lt;/property&gt;
 *   &lt;property name="serviceName"&gt;"RemoteInvoker"&lt;/property&gt;
 *   &lt;property name="targets"&gt;{"MessageBus", "EventPluginManager"}&lt;/property&gt;
 *   &lt;initMethod name="export"/&gt;
 * &lt;/component&gt;
 * </pre>
 */
public class RemoteInvokeExporter implements RemoteInvoker {

    /**
     * The loopback default keeps the registry off other interfaces unless host is set.
     */
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final String DEFAULT_SERVICE_NAME = "RemoteInvoker";

    private String host = DEFAULT_HOST;
    /**
     * The standard RMI registry port, 1099.
     */
    private int port = Registry.REGISTRY_PORT;
    private String serviceName = DEFAULT_SERVICE_NAME;
    private List targets;
    private Registry registry;

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * A null port fails here with NullPointerException when unboxed.
     */
    public void setPort(Integer port) {
        this.port = port.intValue();
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /** Names of the components that may be called. */
    public void setTargets(List targets) {
        // With targets null, every call is rejected.
        this.targets = targets;
    }

    /** Starts the registry (listening on host only) and binds this object. */
    public void export() throws RemoteException {
        // This system property decides the host written into stubs sent to clients. It is
        // JVM-wide, and a value already set wins over host.
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", host);
        }
        // One factory serves both the registry and this object, so both listen only on host.
        HostSocketFactory ssf = new HostSocketFactory(host);
        // A second export while a registry holds the port fails with an exception.
        registry = LocateRegistry.createRegistry(port, null, ssf);
        // Port 0 lets the system choose the object's port. rebind replaces any earlier binding of
        // serviceName.
        registry.rebind(serviceName, UnicastRemoteObject.exportObject(this, 0, null, ssf));
    }

    /** Unbinds this object and stops the registry. */
    public void unexport() {
        try {
            // true unexports even while calls are running.
            UnicastRemoteObject.unexportObject(this, true);
            if (registry != null) {
                UnicastRemoteObject.unexportObject(registry, true);
            }
        } catch (NoSuchObjectException e) {
            // not exported
        }
        // Cleared even when unexport failed, so a later export creates a new registry.
        registry = null;
    }

    public Object invoke(String componentName, String methodName, Object[] args, String[] argTypes) throws Exception {
        // Only names in targets can be called. Any other name fails here before a lookup.
        if (targets == null || !targets.contains(componentName)) {
            throw new IllegalArgumentException("component not exported: " + componentName);
        }
        Object component = InstanceProvider.getInstance(componentName);
        if (component == null) {
            throw new IllegalArgumentException("no component: " + componentName);
        }
        // argTypes null means a method with no parameters. args must then be null or empty.
        Class[] types = new Class[argTypes == null ? 0 : argTypes.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = toClass(argTypes[i]);
        }
        // getMethod finds only public methods, inherited ones included, and throws
        // NoSuchMethodException otherwise.
        Method method = component.getClass().getMethod(methodName, types);
        try {
            return method.invoke(component, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            // The method's own exception is unwrapped so the caller sees it directly. Errors are
            // wrapped in RemoteException instead.
            Throwable t = e.getTargetException();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw new RemoteException(componentName + "." + methodName, t);
        }
    }

    private static Class toClass(String type) throws ClassNotFoundException {
        // Primitive types need their TYPE constants, because Class.forName cannot load a primitive
        // name.
        if (TypeConsts.INT.equals(type)) {
            return Integer.TYPE;
        } else if (TypeConsts.LONG.equals(type)) {
            return Long.TYPE;
        } else if (TypeConsts.BOOLEAN.equals(type)) {
            return Boolean.TYPE;
        }
        return Class.forName(type);
    }

    /** Server sockets bound to the configured host only. */
    private static class HostSocketFactory implements RMIServerSocketFactory, Serializable {

        private static final long serialVersionUID = 1L;

        private final String host;

        HostSocketFactory(String host) {
            this.host = host;
        }

        public ServerSocket createServerSocket(int port) throws IOException {
            // Backlog 0 means the default backlog is used. The socket listens only on the address
            // of host.
            return new ServerSocket(port, 0, InetAddress.getByName(host));
        }

        /**
         * Equality by host lets the RMI runtime treat factories built for the same host as equal.
         */
        public boolean equals(Object o) {
            return o instanceof HostSocketFactory && host.equals(((HostSocketFactory) o).host);
        }

        public int hashCode() {
            return host.hashCode();
        }
    }
}
