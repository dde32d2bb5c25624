package jp.co.velralio.xgp.common.authentication;

/**
 * One declared profile property: its key ("authType:name"), value type, whether it is required,
 * its default and, if restricted, the allowed values.
 */
public interface Property {

    String getName();

    Class getType();

    boolean isRequired();

    Object getDefaultValue();

    Object[] getValues();
}
