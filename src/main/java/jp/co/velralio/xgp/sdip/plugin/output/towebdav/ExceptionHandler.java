package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * 异常记录及处理类
 */
public class ExceptionHandler {
	/** 组件ID */
	public static final String COMPONENT_ID = "plgoudav";

	/** 命名空间 */
	public static final String NAMESPACE = "OutputJava";

	/**
	 * 分割符
	 */
	public static final String DELIMITER = "@";

	/** 服务器设置不正确 */
	public static final int INVALID_SERVER_SETTING = 54040001;

	/** 切换目录失败 */
	public static final int FIALED_CHANGE_DIR = 54040002;

	/** 创建目录失败 */
	public static final int FAILED_CREATE_DIR = 54040003;

	/** 文件或文件夹命名失败 */
	public static final int FAILED_NAME_FILE_OR_FOLDER = 54040004;

	/** 子文件夹的URL为空，或登录/密码/域名/子文件夹名称未设置 */
	public static final int ERROR_LOGIN_INFO = 54040005;

	/** 传送扫描数据错误 */
	public static final int DELIVERY_SCANNED_DATA = 54040006;

	/** 上传失败 */
	public static final int FAILED_TO_UPLOAD = 54040007;

	/** 取得列表失败 */
	public static final int FAILED_TO_ACQUIRE_LIST = 54040008;

	/** 未知错误 */
	public static final int UNKNOWN_ERROR = 54040009;

	/** 内存不足 */
	public static final int NOT_ENOUGH_MEMORY = 54040010;

	/** 内存扩展连续 */
	public static final int INCREASE_IN_MEMORY_NEED = 54040011;

	/** 转接失败 */
	public static final int FAILED_TO_CONNECT = 54040012;

	/** 确认服务器已经开启 */
	public static final int CONFIRM_SERVER_STARTED = 54040013;

	/** 环境错误 */
	public static final int ENVIROMENT_ERROR = 54040014;

	/** 参数无效 */
	public static final int INVALID_PARAMETER = 54040015;

	/** 指定验证模式不支持(ToWebDav输出服务) */
	public static final int SPECIFIED_VALIDATION_MODE_NOT_SUPPORTED =
			54040016;

	/** 使用非法字符，设置失败 */
	public static final int ILLEGAL_FILE_NAME = 54040019;

	/** 文件夹名称非法 */
	public static final int ILLEGAL_FOLDER_NAME = 54040025;

	/** 目标URL非法 */
	public static final int ILLEGAL_TARGETFOLDER_URL = 54040023;

	/** 用户名称非法， */
	public static final int INVALID_USER_NAME = 54040024;

	/** 输出测试成功 */
	public static final int TEST_CONN_OK = 54040029;

	/** URL为空 */
	public static final int TEST_URL_BLANK = 54040030;

	/** URL非法 */
	public static final int TEST_URL_INVALID = 54040031;

	/** 连接失败 */
	public static final int TEST_FAIL_CONNECT = 54040032;

	/** 代理认证失败 */
	public static final int TEST_PROXY_AUTH_ERROR = 54040033;

	/** URL不存在 */
	public static final int TEST_URL_UNEXIST = 54040034;

	/** 认证失败 */
	public static final int TEST_AUTH_ERROR = 54040035;

	/** URL是文件 */
	public static final int TEST_URL_IS_FILE = 54040036;

	/** 因某些未知原因，连接失败 */
	public static final int TEST_UNKNOWN_REASON = 54040037;

	/** 代理测试成功 */
	public static final int TEST_PROXY_OK = 54040038;

	/** 主机名不能为空代理连接失败 */
	public static final int TEST_PROXY_IP_BLANK = 54040039;

	/** 代理连接失败 */
	public static final int TEST_PROXY_UNEXIST = 54040040;

	/** 未设置验证配置文件(ToWebDav输出服务) */
	public static final int ERROR_NO_AUTHPROFILE = 54040041;

	/** 用户验证失败(ToWebDav输出服务) */
	public static final int ERROR_AUTHENTICATION = 54040042;

	/**
	 * PluginException
	 *
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @param type 异常类型
	 * @return PluginException
	 *             异常
	 * @see PluginException
	 */
	public static PluginException pluginException(int eLine, String eMsg,
			ExceptionType type) {
		// 导致发生插件异常的组件ID
		return new PluginException(type, COMPONENT_ID, eLine, 0, eMsg);
	}

	/**
	 * pluginExceptionWithError
	 * 记录文件名{@code fileName}和函数名{@code methodName}和弹出提示消息的PluginException
	 *
	 * @param fileName 文件名称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @param jobID 任务id
	 * @param type 出错所属种类
	 * @return PluginException
	 *             异常
	 * @see PluginException
	 */
	public static PluginException pluginExceptionWithError(String fileName,
			String methodName, int eLine, String eMsg, String jobID,
			ExceptionType type) {
		// The error is logged before the exception is built, so it is recorded even if the caller
		// drops the returned exception.
		writeError(fileName, methodName, eLine, eMsg, jobID);
		// The line number travels as the detail code, and the sub-code is always 0.
		return new PluginException(type, COMPONENT_ID, eLine, 0, eMsg);
	}

	/**
	 * writeError
	 * 记录文件名{@code fileName}和函数名{@code methodName}的错误日志
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @param jobId 任务id
	 */
	public static void writeError(String fileName, String methodName,
			int eLine, String eMsg, String jobId) {

		// The log level field is fixed at 0 for error entries.
		SystemLog.writeError(jobId, COMPONENT_ID, fileName, methodName,
				eLine, 0, eMsg);

	}

	/**
	 * writeInfo
	 * 记录文件名{@code fileName}和函数名{@code methodName}的信息日志
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @param jobId 任务id
	 */
	static void writeInfo(String fileName, String methodName, int eLine, String eMsg,
		String jobId) {

		// Info entries also use level 0.
		SystemLog.writeInfo(jobId, COMPONENT_ID, fileName, methodName, eLine, 0,
				eMsg);

	}

	/**
	 * webdavExceptionAndError
	 * 记录文件名{@code fileName}和函数名{@code methodName}和弹出提示消息的WebdavException
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @param jobId 任务id
	 * @return WebdavException
	 *             异常
	 */
	static WebdavException webdavExceptionAndError(String fileName, String methodName,
			int eLine, String eMsg, String jobId) {
		// Logs and builds in one step. It is for paths where the WebdavException is rethrown and
		// the error must still reach the system log.
		SystemLog.writeError(jobId, COMPONENT_ID, fileName, methodName , eLine, 0, eMsg);
		return new WebdavException(fileName, methodName, eLine, eMsg);
	}


	/**
	 * webdavException
	 * 记录文件名{@code fileName}和函数名{@code methodName}的WebdavException
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param eMsg 异常信息
	 * @return WebdavException
	 *             异常
	 */
	static WebdavException webdavException(String fileName, String methodName, int eLine,
			String eMsg) {
		// Builds the exception without logging. Use this where the caller logs the error itself,
		// or where it must not be logged.
		return new WebdavException(fileName, methodName, eLine, eMsg);
	}

	/**
	 * writeDebug
	 * 记录文件名{@code fileName}和函数名{@code methodName}的debug日志
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param pLevel 调试等级
	 * @param eMsg 异常信息
	 * @param jobId 任务id
	 */
	public static void writeDebug(String fileName, String methodName, int eLine, int pLevel,
			String eMsg, String jobId) {
		// The caller chooses the debug level, unlike writeError and writeInfo.
		SystemLog.writeDebug(jobId, COMPONENT_ID, fileName, methodName, eLine, pLevel, eMsg);
	}

	/**
	 * writeWarning
	 * 记录文件名{@code fileName}和函数名{@code methodName}的warnning日志
	 *
	 * @param fileName 文件全称
	 * @param methodName 所在方法
	 * @param eLine 异常行
	 * @param pLevel 调试等级
	 * @param eMsg 异常信息
	 * @param jobId 任务id
	 */
	static void writeWarning(String fileName, String methodName, int eLine, int pLevel,
			String eMsg, String jobId) {
		// The warning level is also supplied by the caller.
		SystemLog.writeWarning(jobId, COMPONENT_ID, fileName, methodName, eLine, pLevel, eMsg);
	}


}
