/*
 * Defines a fixed set of named exception kinds as shared instances, each created once in a static
 * field. Each instance registers itself by name in a static map, so lookup can turn a name string
 * back into its instance. The constructor is private, so no other instances can be made and types
 * can be compared by identity.
 */
package jp.co.velralio.xgp.common.maintenance.framework.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception type.
 */
public class MaintenanceExceptionType {
    // Registry of exception types by name
    private static final Map registry = new HashMap();

    /**
     * registry must stay declared above these constants. Static fields initialize in textual order
     * and each constructor call here puts into registry, which would still be null if it were
     * declared below.
     */
    public static final MaintenanceExceptionType FILE_MALFORMAT = new MaintenanceExceptionType(
            "FILE_MALFORMAT");

    public static final MaintenanceExceptionType FILE_NOT_FOUND = new MaintenanceExceptionType(
            "FILE_NOT_FOUND");

    public static final MaintenanceExceptionType FAILED_CONFIG = new MaintenanceExceptionType(
            "FAILED_CONFIG");

    public static final MaintenanceExceptionType VALUE_NOT_FOUND = new MaintenanceExceptionType(
            "VALUE_NOT_FOUND");

    public static final MaintenanceExceptionType DIFFERENT_TYPE = new MaintenanceExceptionType(
            "DIFFERENT_TYPE");

    public static final MaintenanceExceptionType MAINTAINING = new MaintenanceExceptionType(
            "MAINTAINING");

    public static final MaintenanceExceptionType PARAMETER_ERROR = new MaintenanceExceptionType(
            "PARAMETER_ERROR");

    public static final MaintenanceExceptionType LOCAL_INIT_ERROR = new MaintenanceExceptionType(
            "LOCAL_INIT_ERROR");
    public static final MaintenanceExceptionType GLOBAL_INIT_ERROR = new MaintenanceExceptionType(
            "GLOBAL_INIT_ERROR");
	public static final MaintenanceExceptionType MAINTENANCE_ERROR = new MaintenanceExceptionType(
            "MAINTENANCE_ERROR");
	public static final MaintenanceExceptionType COMPONENT_ERROR = new MaintenanceExceptionType(
            "COMPONENT_ERROR");

    public static final MaintenanceExceptionType DATA_NOT_FOUND = new MaintenanceExceptionType(
            "DATA_NOT_FOUND");

    public static final MaintenanceExceptionType DATA_ALREADY_EXIST = new MaintenanceExceptionType(
            "DATA_ALREADY_EXIST");

    public static final MaintenanceExceptionType BACKUP_OVERFLOW = new MaintenanceExceptionType(
            "BACKUP_OVERFLOW");

    public static final MaintenanceExceptionType DISK_FULL = new MaintenanceExceptionType(
            "DISK_FULL");

    public static final MaintenanceExceptionType CONVERT_ERROR = new MaintenanceExceptionType(
            "CONVERT_ERROR");

    // Exception type name
    private final String name;

    /**
     * Constructor
     *
     * @param name
     *            exception type name
     */
    private MaintenanceExceptionType(String name) {
        this.name = name;
        // A second type created with a name already in use would replace the first in the
        // registry.
        registry.put(name, this);
    }

    /**
     * Get the name of the exception type.
     *
     * @return Name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the registered instance only for an exact, case-sensitive name match, and null for
     * any unknown or null name.
     */
    public static MaintenanceExceptionType lookup(String name) {
        return (MaintenanceExceptionType) registry.get(name);
    }

}
