/*
 * Static facade over a directory backend picked once when the class loads. The static initializer
 * reads a name from NamingFactory, loads the matching nested class by reflection and keeps one
 * instance as both the Wrapper and the ConstantWrapper. The Wrapper handles search controls and
 * results; the ConstantWrapper supplies DirContext's property names. Each public method delegates
 * to that instance. getName also rewrites the returned name when a global setting, read on first
 * use, allows it, either stripping surrounding quotes or collapsing doubled backslashes.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.ArrayList;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.utils.GCAdapter;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * <strong>JNDIWrapper</strong> ラッパークラスです。
 * Converts composite names returned by {@link #getName(Object)}.
 */

public class JNDIWrapper {

    /**
     * Supplies the environment property names for the chosen backend; DirContext copies them into
     * its constants.
     */
    public interface ConstantWrapper {
        String getInitialContextFactory();

        String getProviderUrl();

        String getReferral();

        String getSecurityAuthentication();

        String getSecurityCredentials();

        String getSecurityPrincipal();

        String getSecurityProtocol();

    }

    /**
     * Backend operations on search controls and search results, typed as Object so that no backend
     * class appears in callers.
     */
    public interface Wrapper {

        Attributes getAttributes(Object searchResult) ;

        String getName(Object searchResult);

        Object newSearchControls(long countLimit, int scope) ;

        void setReturningAttributes(Object controls, String[] values);

        void setSearchScope(Object controls, int scope);

        void setTimeLimit(Object controls, int millis);

        void setCountLimit(Object controls, long countLimit);

        long getCountLimit(Object controls);

    }

    /**
     * Delegates to setSearchScope.
     *
     * @param controls search controls.
     * @param scope search scope
     */
    public static void applySearchScope(Object controls, int scope) {
        setSearchScope(controls, scope);
    }

    /**
     *
     * @param countLimit num of limit.
     * @param scope search scope.
     * @return search controls.
     */
    public static Object newSearchControls(long countLimit, int scope) {
        return wrapper.newSearchControls(countLimit, scope);
    }

    public static void setReturningAttributes(Object controls, String[] values) {
        wrapper.setReturningAttributes(controls, values);
    }

    public static void setSearchScope(Object controls, int scope) {
        wrapper.setSearchScope(controls, scope);
    }

    public static void setTimeLimit(Object controls, int millis) {
        wrapper.setTimeLimit(controls, millis);
    }

    public static void setCountLimit(Object controls, long countLimit) {
        wrapper.setCountLimit(controls, countLimit);
    }

    public static String getName(Object searchResult) {
        String name = wrapper.getName(searchResult);

        // The setting is read on the first call only and cached in convertCompositeName; later
        // changes to the global value are not seen.
        if (!compositeNameChecked) {
            compositeNameChecked = true;
            convertCompositeName = GCAdapter.getBooleanWithFullId(
                    "Authentication.naming.convertJNDICompositeName",
                    true);

            AuthenticationLog.debug("[JNDIWrapper] "
                    + "Authentication.naming.convertJNDICompositeName"
                    + ": ["
                    + convertCompositeName
                    + "]");
        }
        // With conversion off, the backend's name is returned unchanged.
        if (!convertCompositeName) {
            return name;
        }

        String result;
        // A name wrapped in double quotes loses only the outer pair, and the inner text,
        // backslashes included, is kept as is.
        if (name != null
                && name.startsWith("\"") && name.endsWith("\"")) {
            AuthenticationLog.debug("[JNDIWrapper] "
                    + "getName original: ["
                    + name
                    + "]");

            result = name.substring(1,
                    name.length() - 1);

            AuthenticationLog.debug("[JNDIWrapper] "
                    + "getName replaced: ["
                    + result
                    + "]");
        } else {
            // s1\\s2 => s1\s2
            result = modifyCompositeName(name);
        }

        return result;
    }

    /**
     * Drops the first backslash of each doubled pair. It acts only when the first pair starts
     * after index 0, so a name whose first pair is at the very start is returned unchanged.
     */
    private static String modifyCompositeName(String name) {

        if (name.indexOf("\\\\") > 0) {
            AuthenticationLog.debug("[JNDIWrapper] "
                    + "modifyCompositeName original: ["
                    + name
                    + "]");

            ArrayList indexList = new ArrayList();
            // Scans right to left and steps past each match, so pairs are taken from the end: a
            // run of three backslashes keeps two, and a run of four keeps two. The indices are
            // collected in descending order.
            for (int i = name.length() - 1; i > 0; i--) {
                if (name.charAt(i) == '\\'
                        && name.charAt(i - 1) == '\\') {

                    indexList.add(new Integer(i - 1));
                    i--;
                }
            }

            // Walks the indices in ascending order, copying the text between removed characters:
            // for "a", two backslashes and "b" the list is [1], giving "a" plus everything from
            // index 2, a single backslash and "b".
            StringBuffer resultBuff = new StringBuffer();
            int beginIndex = 0;
            for (int i = indexList.size() - 1; i >= 0; i--) {
                int index = ((Integer) indexList.get(i)).intValue();
                resultBuff.append(name.substring(beginIndex, index));
                beginIndex = index + 1;
            }
            resultBuff.append(name.substring(beginIndex));

            AuthenticationLog.debug("[JNDIWrapper] "
                    + "modifyCompositeName replaced: ["
                    + resultBuff.toString()
                    + "]");
            return resultBuff.toString();
        }
        return name;
    }

    public static Attributes getAttributes(Object searchResult) {
        return wrapper.getAttributes(searchResult);
    }

    public static long getCountLimit(Object controls) {
        return wrapper.getCountLimit(controls);
    }

    /**
     * Cached global setting, meaningful once compositeNameChecked is true.
     */
    private static boolean convertCompositeName = true;

    /**
     * Set by the first getName call, so the setting is read only once per class load.
     */
    private static boolean compositeNameChecked = false;

    /**
     * The same object as wrapper after a cast; package-private so that DirContext can read it.
     */
    static final ConstantWrapper constants;

    private static final Wrapper wrapper;

    static {
        // Two names select nested classes of JNDIWrapperJ2se and one selects a nested class of
        // JNDIWrapperSSDK; the name picks the outer class and is also the nested class's own name.
        String className = NamingFactory.getWrapper2();
        Class clazz;
        try {
            if ("SunWrapper".equals(className)
                    || "JavaxWrapper".equals(className)) {
                clazz = Class.forName("jp.co.velralio."
                        + "xgp.common.authentication."
                        + "naming.JNDIWrapperJ2se"
                        + "$"
                        + className);
            } else if ("SSDKWrapper".equals(className)) {
                clazz = Class.forName("jp.co.velralio."
                        + "xgp.common.authentication."
                        + "naming.JNDIWrapperSSDK"
                        + "$"
                        + className);
            } else {
                clazz = null;
            }
            // Needs an accessible no-argument constructor. Failures below are logged and rethrown
            // as the matching Error with the original as cause, so initializing JNDIWrapper fails.
            wrapper = (Wrapper) clazz.newInstance();
        } catch (ClassNotFoundException ex) {
            AuthenticationLog.error("Failed to find factory class.", ex);
            NoClassDefFoundError error = new NoClassDefFoundError(ex.getMessage());
            ExceptionHelper.initCause(error, ex, false);
            throw error;
        } catch (InstantiationException ex) {
            AuthenticationLog.error("Failed to instanciate factory.", ex);
            InstantiationError error = new InstantiationError(ex.getMessage());
            ExceptionHelper.initCause(error, ex, false);
            throw error;
        } catch (IllegalAccessException ex) {
            AuthenticationLog.error("Constructor unavailable.", ex);
            IllegalAccessError error = new IllegalAccessError(ex.getMessage());
            ExceptionHelper.initCause(error, ex, false);
            throw error;
        }
        // The backend must implement ConstantWrapper as well as Wrapper, or this cast throws
        // during class initialization.
        constants = (ConstantWrapper) wrapper;
    }
}
