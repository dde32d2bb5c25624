/*
 * Relays each POST body unchanged to the local service named LogService through ServerInterface,
 * which writes that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LogService用ブリッジServlet
 */
public class LogServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -8041715034517873402L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public LogServiceBridge()
	{
		// sif is static, so every construction replaces the ServerInterface shared by all
		// instances of this servlet.
		sif = new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param sif ServerInterface
	 */
	public LogServiceBridge(ServerInterface sif)
	{
		// Injects a ServerInterface into the same static field used by all instances.
		LogServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("LogService.doPost");
		// Any failure is answered with a 502 by sendParam, so this method does not throw for relay
		// errors.
		sif.sendParam("LogService", req.getInputStream(), resp);
	}
}
