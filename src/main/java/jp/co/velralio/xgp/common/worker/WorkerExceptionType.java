package jp.co.velralio.xgp.common.worker;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumの役割をするクラス WorkerExceptionの種別を管理する。
 */
public class WorkerExceptionType {

  /** Map for looking up instances from their names */
  private static final Map registry = new HashMap();

  /**
   * 指定したJobに対するWorkerが実装されていない場合
   */
  public static final WorkerExceptionType METHOD_NOT_SUPPORT =
      new WorkerExceptionType("METHOD_NOT_SUPPORT");

  /**
   * パラメータ不正の場合
   */
  public static final WorkerExceptionType BAD_PARAMETER =
      new WorkerExceptionType("BAD_PARAMETER");

  /**
   * JobDataが見つからない場合
   */
  public static final WorkerExceptionType JOBDATA_NOT_FOUND =
      new WorkerExceptionType("JOBDATA_NOT_FOUND");

  /**
   * The name is the registry key; a second instance with the same name would replace the first in
   * lookup.
   */
  private final String name; // the name of this type

  /**
   * Creates a new type and adds it to the Map, indexed by name.
   * 
   * @param name
   *          the name of the type
   */
  private WorkerExceptionType(final String name) {
    this.name = name;
    // Each constant registers itself while the class initializes, so lookup only sees the
    // constants declared above.
    registry.put(name, this);
  }

  /**
   * Given the name of a type, returns that type value.
   * 
   * @param name
   *          the name of a WorkerExceptionType
   * @return the corresponding WorkerExceptionType value, or <code>null</code> if none.
   */
  public static WorkerExceptionType lookup(final String name) {
    // Returns null for an unknown name; lookup is case sensitive because it is a plain HashMap
    // key.
    return (WorkerExceptionType) (registry.get(name));
  }

  public String getName() {
    return name;
  }
}
