/*
 * Relays each POST body unchanged to the local service named DistSettingService through
 * ServerInterface, which copies that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DistSettingService用ブリッジServlet
 */
public class DistSettingServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -7898914405256106241L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public DistSettingServiceBridge()
	{
		// sif is static, so each new instance replaces the ServerInterface used by all instances
		// of this servlet.
		sif = new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param sif ServerInterface
	 */
	public DistSettingServiceBridge(ServerInterface sif)
	{
		// Injects a ServerInterface into the same static field, which also affects instances
		// created earlier.
		DistSettingServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("DistSettingService.doPost");
		// sendParam catches its own exceptions and answers with a 502, so errors from the relayed
		// service do not propagate out of doPost.
		sif.sendParam("DistSettingService", req.getInputStream(), resp);
	}
}
