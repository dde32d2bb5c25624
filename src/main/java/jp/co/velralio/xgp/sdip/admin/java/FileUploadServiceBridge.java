/*
 * Relays a multipart upload to a local service chosen by the request itself. doPost hands the
 * request to a new FileUploadBridge, which saves the file parts under the install path and
 * extracts the SERVICE name and the XML stream. Both are then passed to ServerInterface.sendParam,
 * which posts the stream to that service and copies its reply back.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileUploadService用ブリッジServlet
 */
public class FileUploadServiceBridge extends HttpServlet {
	/** シリアライズID */
	private static final long serialVersionUID = -3547408712840127983L;

	/** システム情報からインストールパスを取得する */
	private static String installPath = "";

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public FileUploadServiceBridge() {
		// installPath comes from the xgp.installPath system property and is null if that property
		// is unset.
		System.out.println("FileUploadService FileUploadService()");
		//インストールディレクトリの取得
		installPath = System.getProperty("xgp.installPath");
		//ServerInterfaceの生成
		sif = new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param installPath
	 * @param sif ServerInterface
	 */
	public FileUploadServiceBridge(String installPath, ServerInterface sif) {
		System.out.println("FileUploadService FileUploadService()");
		// installPath and sif are static, so this constructor changes them for every instance of
		// the servlet.
		FileUploadServiceBridge.installPath = installPath;
		FileUploadServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("FileUploadService doPost");
		// ファイル受信
		FileUploadBridge fub = new FileUploadBridge();
		// The install path serves both as the temporary directory and as the save directory for
		// uploaded files.
		fub.setFilePath(installPath);
		// getFile must run before the getters because it fills the values they return. If parsing
		// fails, a null stream makes sendParam fail and answer 502.
		fub.getFile(req);
		//入力ストリーム取得
		InputStream input = fub.getInputStream();
		//サービス名称取得
		String service = fub.getService();
		//サービスへ送信
		sif.sendParam(service, input, resp);
	}
}
