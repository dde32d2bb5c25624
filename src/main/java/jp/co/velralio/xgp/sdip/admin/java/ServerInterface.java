package jp.co.velralio.xgp.sdip.admin.java;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.dsdk.util.EnergyControl;

/**
 * ブリッジServletからローカルのサービスへリクエストを中継する
 */
public class ServerInterface
{
	public synchronized void sendParam(String service, InputStream input, HttpServletResponse resp) 
	{
		EnergyControl energyControl = EnergyControl.getInstance();
		Object lockObject = energyControl.lock();
		
		if (lockObject != null)
		{
			System.out.println("Xlet unlock.");
			energyControl.unlock(lockObject);
		}
		
		try
		{
			//ブリッジ用ポートを取得
			String portNumber = System.getProperty("xgp.bridgePort");

			//サブレットURLを生成
			StringBuilder sb = new StringBuilder();
			sb.append("http://")
				.append(getLocalIP())
				.append(":")
				.append(portNumber)
				.append("/servlet/")
				.append(service);
			System.out.println(sb);
			
			//サブレットURLのオブジェクトを生成し接続
			URL url = new URL(sb.toString());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			
			//Outputストリーム生成(サブレットへパラメータを送信)
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			byte[] buff = new byte[4096];
			int len = 0;
			// The whole input is copied until read returns -1, so the caller's stream is consumed
			// completely but not closed here.
			while((len = input.read(buff)) != -1)
			{
				dos.write(buff, 0, len);
			}
			dos.flush();
			dos.close();
			
			//接続
			conn.connect();
			
			//Inputストリームへ取得(サブレットからパラメータを受信)
			OutputStream os = resp.getOutputStream();
			// HttpURLConnection.getInputStream throws for error status codes. The error then
			// reaches the catch and becomes a 502 instead of the service's own error body.
			DataInputStream dis = new DataInputStream(conn.getInputStream());
			while((len = dis.read(buff)) != -1)
			{
				os.write(buff, 0, len);
			}
			dis.close();
			os.flush();
			os.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// sendError can itself fail, for example once the response is committed, so it has
				// its own catch.
				resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 自身のIPを取得
	 * 
	 * @return String
	 */
	public String getLocalIP()
	{
		InetAddress address = null;
		try
		{
			// The address comes from resolving the local host name, so it depends on how that name
			// maps on this machine.
			address = InetAddress.getLocalHost();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		String myip = address.getHostAddress();
		System.out.println(myip);
		return myip;
	}
}
