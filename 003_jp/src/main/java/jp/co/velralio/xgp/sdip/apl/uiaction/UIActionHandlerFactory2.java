package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Creates UIActionHandler2 instances from the class names
 * configured in etc/xa-uiaction-factory.properties.
 */
public class UIActionHandlerFactory2
{

    /**
     * Filled once by the static block below. Keys are action ids and values are fully qualified
     * handler class names.
     */
    private static Properties properties =new Properties();
    
    static {
        try {
            String installPath = System.getProperty("xgp.installPath");
            FileInputStream in 
                = new FileInputStream(installPath + "etc/xa-uiaction-factory.properties");

            properties.load(in);

        }
        catch (IOException e) {

            // Any read failure becomes an unchecked error, so the class fails to initialize and
            // every later use fails with it.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Creates the handler configured for the given action id.
     *
     * @param actionId action id
     * @return handler, or null if none is configured or it cannot be created
     */
    public static UIActionHandler2 createHandler( String actionId )
    {
        UIActionHandler2 handler = null;
     
        String name = null;
        // An action id with no configured class returns null without any logging.
        if ((name = properties.getProperty(actionId)) != null) {
            try
            {
                Class cls = Class.forName(name);
                // The class needs a public no-argument constructor and must implement
                // UIActionHandler2. Any failure is printed and the method returns null.
                handler = (UIActionHandler2)cls.newInstance();
            }
            catch (Throwable e) 
            {
                e.printStackTrace();
            }
        }
       
        return handler;    
    }
}
