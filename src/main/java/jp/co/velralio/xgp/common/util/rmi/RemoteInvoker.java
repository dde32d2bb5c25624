package jp.co.velralio.xgp.common.util.rmi;

import java.rmi.Remote;

/**
 * The remote object the server exports: it calls a method of one of its components.
 */
public interface RemoteInvoker extends Remote {

    /**
     * @throws Exception the exception the method throws, a RemoteException when the call cannot
     *                   be made, or IllegalArgumentException for a component that is not exported
     */
    Object invoke(String componentName, String methodName, Object[] args, String[] argTypes) throws Exception;
}
