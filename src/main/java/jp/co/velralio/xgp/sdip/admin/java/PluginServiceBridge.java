/*
 * Relays each POST body unchanged to the local service named PluginService through
 * ServerInterface, which copies that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PluginService用ブリッジServlet
 */
public class PluginServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -5100300555809445546L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public PluginServiceBridge()
	{
		// sif is static, so each new instance replaces the ServerInterface used by every instance
		// of this servlet.
		sif = new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param sif ServerInterface
	 */
	public PluginServiceBridge(ServerInterface sif)
	{
		// Lets a caller inject a ServerInterface, which goes into the same static field.
		PluginServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("PluginService.doPost");
		// sendParam catches its own exceptions and answers with a 502, so relay errors do not
		// leave doPost.
		sif.sendParam("PluginService", req.getInputStream(), resp);
	}
}
