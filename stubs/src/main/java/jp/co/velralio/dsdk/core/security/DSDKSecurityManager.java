/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.security.DSDKSecurityManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.security;

/**
 * The device's security manager: it can report the classes on the current call path.
 */
public class DSDKSecurityManager extends SecurityManager {

    /**
     * The classes of the current call stack, innermost first, from the frame of the named class
     * on (the whole stack when the name is not on it).
     */
    public Class[] getMethodCallRoute(String className) {
        Class[] stack = getClassContext();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getName().equals(className)) {
                Class[] route = new Class[stack.length - i];
                System.arraycopy(stack, i, route, 0, route.length);
                return route;
            }
        }
        return stack;
    }
}
