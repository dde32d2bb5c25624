package jp.co.velralio.xgp.common.util.rmi;

import jp.co.velralio.xgp.common.util.rmi.exception.RMIException;

/**
 * Calls a method of a named component of the server over RMI.
 */
public interface RMIConnector {

    /**
     * Calls componentName.methodName(args) on the server.
     *
     * @param componentName the component's name in the server's container (e.g. "MessageBus")
     * @param methodName    the public method to call
     * @param args          the arguments (Serializable), or null for none
     * @param argTypes      the parameter types, as named in {@link TypeConsts}, or null for none
     * @return what the method returns
     * @throws RMIException when the server cannot be reached (cause: the RMI exception) or the
     *                      method throws (cause: its exception)
     */
    Object invokeMethod(String componentName, String methodName, Object[] args, String[] argTypes)
            throws RMIException;
}
