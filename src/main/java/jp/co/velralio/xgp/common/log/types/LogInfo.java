package jp.co.velralio.xgp.common.log.types;

/**
 *
 * The interface which define the metods for logs.
 */
public interface LogInfo {

    /**
     * Implementations may return a boxed primary key.
     */
    public  Integer getPkey();

    public  void setPkey(Integer pkey);

    public  String getLogId();

    public  void setLogId(String id);

    public  LogInfo shallowCopy();
}
