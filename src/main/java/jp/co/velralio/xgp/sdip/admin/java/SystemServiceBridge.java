/*
 * Relays each POST body unchanged to the local service named SystemService through
 * ServerInterface, which writes that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SystemService用ブリッジServlet
 */
public class SystemServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -939369728173562017L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public SystemServiceBridge()
	{
		// sif is static, so each new instance replaces the ServerInterface shared by all instances
		// of this servlet.
		sif = new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param sif ServerInterface
	 */
	public SystemServiceBridge(ServerInterface sif)
	{
		// Lets a caller inject a ServerInterface, which goes into the same static field used by
		// every instance.
		SystemServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("SystemService.doPost");
		// sendParam answers any relay failure with a 502 itself, so this method does not throw for
		// it.
		sif.sendParam("SystemService", req.getInputStream(), resp);
	}
}
