/*
 * Defines a fixed set of named error categories used as the type tag of the plugin's exceptions.
 * Each constant is one shared instance built by the private constructor, so a category can be
 * tested by identity. getName returns the string given at creation, which need not match the field
 * name: OPREATE_ITEM_INFO_FAILED reports DISTSETTING_OPREATE_ITEM_INFO_FAILED.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc.exception;

public class UcPluginExceptionType {

    protected final String name;

    public static final UcPluginExceptionType FATAL_ERROR
        = new UcPluginExceptionType("FATAL_ERROR");

    public static final UcPluginExceptionType DISTSETTING_ERROR
        = new UcPluginExceptionType("DISTSETTING_ERROR");
    public static final UcPluginExceptionType DISTSETTING_DATA_ERROR
        = new UcPluginExceptionType("DISTSETTING_DATA_ERROR ");
    public static final UcPluginExceptionType DISTSETTING_NO_DEVICE_ITEM
        = new UcPluginExceptionType("DISTSETTING_NO_DEVICE_ITEM");
    public static final UcPluginExceptionType DISTSETTING_NO_PROJECT_ITEM
        = new UcPluginExceptionType("DISTSETTING_NO_PROJECT_ITEM");
    public static final UcPluginExceptionType DISTSETTING_NO_PROFILE_ITEM
        = new UcPluginExceptionType("DISTSETTING_NO_PROFILE_ITEM");
    public static final UcPluginExceptionType DATA_DISPOSAL_EXCEPTION
        = new UcPluginExceptionType("DATA_DISPOSAL_EXCEPTION");
    public static final UcPluginExceptionType OPREATE_ITEM_INFO_FAILED
        = new UcPluginExceptionType("DISTSETTING_OPREATE_ITEM_INFO_FAILED");

    private UcPluginExceptionType(String name) {
        this.name = name;
    }
    /**
     * The protected no-argument constructor always throws, so a subclass constructor that chains
     * to it cannot complete.
     */
    protected UcPluginExceptionType() throws Exception {
        throw new Exception("The exception name not specified.");
    }

    public String getName() {
        return name;
    }
}
