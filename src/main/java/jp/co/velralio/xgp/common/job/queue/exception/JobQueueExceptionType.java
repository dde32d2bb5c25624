/*
 * Defines a fixed set of named error kinds for job queue exceptions, each created as a static
 * constant that registers itself by name in a shared static map when the class is initialized.
 * lookup then maps a name string back to its registered instance, returning null for unknown
 * names.
 */
package jp.co.velralio.xgp.common.job.queue.exception;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ジョブキューを操作する際の例外種別を持つクラスです。<br>
 * 
 */
public class JobQueueExceptionType implements Serializable {

	private static final long serialVersionUID = -3531829056259473114L;

	/**
	 * Must stay declared before the constants: static fields initialize in textual order, so the
	 * constructors can only put into this map because it already exists.
	 */
	private static final Map typesByName = new HashMap();

	/** JobQueueException の種別(DataStoreが見つからない場合) */
	public static final JobQueueExceptionType DATASTORE_NOT_FOUND = new JobQueueExceptionType("DATASTORE_NOTFOUND");

	/** JobQueueException の種別(DataPropertyが見つからない場合) */
	public static final JobQueueExceptionType DATA_NOT_FOUND = new JobQueueExceptionType("DATA_NOT_FOUND");

	/** JobQueueException の種別(DataSetが見つからない場合) */
	public static final JobQueueExceptionType DATA_SET_NOT_FOUND = new JobQueueExceptionType("DATA_SET_NOT_FOUND");

	/** JobQueueException の種別(DataProperty編集時にnameが重複してしまう場合) */
	public static final JobQueueExceptionType DATA_ALREADY_EXIST = new JobQueueExceptionType("DATA_ALREADY_EXIST");

	/** JobQueueException の種別(指定される値が有効範囲外の場合) */
	public static final JobQueueExceptionType NUM_OUT_OF_RANGE = new JobQueueExceptionType("NUM_OUT_OF_RANGE");

	/** JobQueueException の種別(指定されたカテゴリに所属しないDataPropertyIdを指定された場合) */
	public static final JobQueueExceptionType NOT_DATA_PROP = new JobQueueExceptionType("NOT_DATA_PROP");

	/** JobQueueException の種別(SourceとTargetのDataStoreが同じ場合) */
	public static final JobQueueExceptionType DATASTORE_SAME = new JobQueueExceptionType("DATASTORE_SAME");


	private final String _name;

	private JobQueueExceptionType(String name) {
		_name = name;
		// A duplicate name would overwrite the earlier entry, so lookup returns the last
		// registered constant for that name.
		typesByName.put(_name, this);
	}

	/**
	 * 指定による値に対応する例外種別を取得します。<br>
	 * 
	 * @param name 種別の名前
	 * @return 存在する場合はその例外種別、存在しない場合はnull
	 */
	public static JobQueueExceptionType lookup(String name) {
		// Keys are the constructor strings, not the field names: DATASTORE_NOT_FOUND is found by
		// "DATASTORE_NOTFOUND".
		return (JobQueueExceptionType) typesByName.get(name);
	}

	/**
	 * この種別の名前を取得します。<br>
	 * 
	 * @return この種別の名前
	 */
	public String getName() {
		return _name;
	}
	
}
