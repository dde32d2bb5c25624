/*
 * Serves a file from a fixed home directory in reply to a POST whose XML body names that file.
 * doPost parses the body as UTF-8 XML with kXML and takes the text of a filePath child of the
 * root. It resolves that path under the home directory. If the canonical path stays inside the
 * directory and exists, it streams the bytes with a fileName header. Otherwise it answers with
 * fileName NULL and an empty body. GET only writes a fixed status text.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * FileDownload用ブリッジServlet
 */
public class DownloadBridge extends HttpServlet
{
	/** シリアライズID */
	private static final long serialVersionUID = 1L;

	/**
	 * デフォルトコンストラクタ
	 */
	public DownloadBridge()
	{
		new ServerInterface();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param inSif ServerInterface（未使用）
	 */
	public DownloadBridge(ServerInterface inSif)
	{
	}

	/*
	 * (非 Javadoc) @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("■FileDownload : POST method is " + " running");

		KXmlParser parser = new KXmlParser();
		Document xmlDocument = new Document();
		Reader bufferedReader = null;
		try
		{
			// The body is decoded as UTF-8 regardless of any charset declared by the request.
			bufferedReader = new InputStreamReader(req.getInputStream(), "UTF-8");
			parser.setInput(bufferedReader);
			xmlDocument.parse(parser);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing the reader in finally also closes the request input stream it wraps.
			if (bufferedReader != null)
			{
				bufferedReader.close();
			}
		}


		Node rootNode = xmlDocument.getRootElement();
		String filePath = null;

		// Every element child of the root is checked, so if several filePath elements appear the
		// last one wins. Text nodes between elements are skipped by the instanceof test.
		for (int i = 0; i < rootNode.getChildCount(); i++)
		{
			Object obj = rootNode.getChild(i);

			if (obj instanceof Element)
			{
				Element node = (Element)rootNode.getChild(i);
				System.out.println("■FileDownload : tagName = " + node.getName());

				if (node.getName().equals("filePath"))
				{
					// getText(0) takes the element's first child as text.
					filePath = node.getText(0);
				}
			}
		}		

		String homeDir = "/hdd/ts/sdk/dsdk/xlet/335677216/home/";
		// If no filePath element was found, Java string concatenation appends the text null to the
		// home directory.
		String fullPath = homeDir + filePath;

		File file = new File(fullPath);

		// ホームディレクトリ外を指すパスは存在しないものとして扱う
		boolean insideHome = file.getCanonicalPath().startsWith(new File(homeDir).getCanonicalPath() + File.separator);

		// Example: a filePath of ../x canonicalises to the home directory's parent plus x. That
		// lacks the home prefix plus separator, so the request takes the NOT EXISTS branch even
		// when the file is real. The added separator also rejects a sibling directory whose name
		// merely begins with the home directory's name.
		if (insideHome && file.exists())
		{
			// The client gets the file name from this custom header. No content type is set on
			// this branch.
			resp.addHeader("fileName", file.getName());
			
			OutputStream bos = resp.getOutputStream();
			// readFile loads the whole file into an array sized from file.length() before anything
			// is written.
			bos.write(readFile(file));

			System.out.println("■FileDownload : file = " + file.getName());
			bos.close();
		}
		else
		{		
			resp.setContentType("application/xhtml+xml; charset=utf-8");
			// The header value NULL is the only signal of a missing or rejected path; the body
			// stays empty.
			resp.addHeader("fileName", "NULL");

			System.out.println("■FileDownload : [" + file.getName() + "] NOT EXISTS!");
			PrintWriter out = resp.getWriter();
			out.close();
		}
	}

	/*
	 * (非 Javadoc) @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		System.out.println("■FileDownload : GET method is running");

		// GET never serves files; it only writes this fixed message.
		PrintWriter out = resp.getWriter();
		out.write("■FileDownload : GET method is running");
	}

	/**
	 * ファイルの内容をバイト配列として読み込む。
	 */
	private static byte[] readFile(File file)
	{
		// The buffer is sized once from file.length() and filled by a single read call.
		byte[] bfile = new byte[(int)file.length()];
		try
		{
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			bis.read(bfile);
			bis.close();
		}
		catch (IOException e)
		{
			// 読み込みに失敗しても確保済みの配列を返す
		}
		return bfile;
	}
}
