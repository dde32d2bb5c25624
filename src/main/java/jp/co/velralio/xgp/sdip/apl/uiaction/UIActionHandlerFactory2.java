/*
 * Creates `UIActionHandler2` instances by id, reading an id-to-class-name table once at class load
 * and instantiating the named class with its no-argument constructor.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class UIActionHandlerFactory2 {

    private static Properties properties;
    static {
        properties = new Properties();
        try {
            String xgp_path = System.getProperty("xgp.installPath");
            // The install path is concatenated without a separator, so it must end with one; a
            // load failure makes class initialization throw.
            FileInputStream fis = new FileInputStream(xgp_path
                    + "etc/xa-uiaction-factory.properties");
            properties.load(fis);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }
    
    public static UIActionHandler2 createHandler (String idKey) {
        // Returns null when the id is unmapped or the class cannot be loaded, instantiated or
        // cast; failures are only printed.
        UIActionHandler2 action = null;
        String className = properties.getProperty(idKey);
        if (className != null) {
            try {
                Class c = Class.forName(className);
                action = (UIActionHandler2)c.newInstance();
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
        return action;
    }
}
