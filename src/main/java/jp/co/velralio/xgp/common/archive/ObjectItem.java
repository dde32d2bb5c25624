/*
 * Mutable bean with one getter and setter pair per field and no validation; which fields apply
 * depends on objectType.
 */
package jp.co.velralio.xgp.common.archive;

/**
 * One entry of an archive setting (圧縮指示).<br>
 * FOL: base path property, path, preserve, clean; FIL: base path property, path;
 * IBC/IAC/IBU/IAU: class name, method name, parameters.
 */
class ObjectItem
{
	/**
	 * Entry type code (FOL, FIL, IBC, IAC, IBU or IAU, as the class comment lists); it decides
	 * which of the other fields carry meaning.
	 */
	private String objectType;
	private String basePath;
	private String path;
	private String preserve;
	private String clean;
	private String className;
	private String methodName;
	private String[] parameters;

	public String getObjectType() { return objectType; }
	public void setObjectType(String objectType) { this.objectType = objectType; }

	public String getBasePath() { return basePath; }
	public void setBasePath(String basePath) { this.basePath = basePath; }

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }

	public String getPreserve() { return preserve; }
	public void setPreserve(String preserve) { this.preserve = preserve; }

	public String getClean() { return clean; }
	public void setClean(String clean) { this.clean = clean; }

	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }

	public String getMethodName() { return methodName; }
	public void setMethodName(String methodName) { this.methodName = methodName; }

	/**
	 * The array is stored and returned as is, without copying, so callers share it with this item.
	 */
	public String[] getParameters() { return parameters; }
	public void setParameters(String[] parameters) { this.parameters = parameters; }
}
