/*
 * Relays each POST body unchanged to the local service named AuthService through ServerInterface,
 * which writes that service's reply into the response.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AuthService用ブリッジServlet
 */
public class AuthServiceBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = -8032719526839969669L;

	/** ServerInterface */
	private static ServerInterface sif = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public AuthServiceBridge()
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
	public AuthServiceBridge(ServerInterface sif)
	{
		// Lets a caller inject its own ServerInterface, which is stored in the same static field.
		AuthServiceBridge.sif = sif;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("AuthService.doPost");
		// The raw request stream is passed through as is. sendParam reports its failures as a 502
		// on resp instead of throwing.
		sif.sendParam("AuthService", req.getInputStream(), resp);
	}
}
