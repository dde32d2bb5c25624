package jp.co.velralio.xgp.common.uc;

public class InstanceProvider {
    // private constructor to prevent instantiation
    private InstanceProvider() {
    }

    /**
     * To obtain provided instance. obtains the object with the unique name value. <br>
     * The components must be loaded before calling this method.
     * @param componentName
     * @return return value of componentName or null.
     */
    public static Object getComponent(String componentName) {
        // Returns null until Inspire.initialize has loaded the boot-loader components.
        return Inspire.getComponent(componentName);
    }
}
