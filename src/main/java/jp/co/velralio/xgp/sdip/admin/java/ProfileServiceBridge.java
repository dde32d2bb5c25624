/*
 * Relays each POST body unchanged to the local service named ProfileService through
 * ServerInterface, which copies that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ProfileService用ブリッジServlet
 */
public class ProfileServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -7118516056293138372L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public ProfileServiceBridge()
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
	public ProfileServiceBridge(ServerInterface sif)
	{
		// Lets a caller inject a ServerInterface, which is stored in the same static field.
		ProfileServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("ProfileService.doPost");
		// sendParam catches its own exceptions and answers with a 502, so relay errors do not
		// propagate from here.
		sif.sendParam("ProfileService", req.getInputStream(), resp);
	}
}
