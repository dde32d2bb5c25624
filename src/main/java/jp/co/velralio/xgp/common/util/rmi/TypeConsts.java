package jp.co.velralio.xgp.common.util.rmi;

/**
 * Names of the argument types handed to {@link RMIConnector#invokeMethod}: a primitive type's
 * name or a class name.
 */
public interface TypeConsts {

    /**
     * Primitive types go by their keyword and other types by their fully qualified class name.
     */
    String INT = "int";
    String LONG = "long";
    String BOOLEAN = "boolean";
    String STRING = "java.lang.String";
    String MAP = "java.util.Map";
    String SUBJECT = "javax.security.auth.Subject";
}
