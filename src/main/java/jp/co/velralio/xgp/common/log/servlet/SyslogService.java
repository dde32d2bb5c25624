/*
 * Serves system-log operations over HTTP, choosing the action by the request's path info. A POST
 * first goes to doPostEx, which hands /AboutConfig paths to AboutConfigService, lets
 * prepareContentType set the response type, and resolves the log and lock directories from system
 * properties on the first request that has them. It then calls dispatch, which reads, exports,
 * deletes or writes syslog entries, or lists devices, the public key or the supported encodings.
 * An AccessControlException thrown by dispatch becomes a 403 reply. GET requests return a small
 * HTML status page, with an optional file listing or public key.
 */
package jp.co.velralio.xgp.common.log.servlet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.globalconfiguration.servlet.AboutConfigService;
import jp.co.velralio.xgp.common.log.servlet.syslog.DevList;
import jp.co.velralio.xgp.common.log.servlet.syslog.RingFileSyslogReader;
import jp.co.velralio.xgp.common.log.servlet.syslog.SyslogWriter;
import jp.co.velralio.xgp.common.log.types.SyslogCtrl;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.pal.XGPServlet;

import org.apache.log4j.Logger;

public class SyslogService extends XGPServlet {

	private static final long serialVersionUID = -7061610043024942894L;

	/**
	 * Appended to the xgp.dataPath property to form the log directory.
	 */
	private static String logSubDir = "logs/syslog";

	/**
	 * Appended to the xgp.installPath property to form the lock directory used by the syslog
	 * reader.
	 */
	private static String tmpSubDir =  "tmp";

	private String _logDir = null;

	private String _lockDir = null;

	/**
	 * Set only once both directories are known; until then every POST retries the property lookup.
	 */
	private boolean isInitialized = false;

	private Logger logger = Logger.getLogger(this.getClass());

	public SyslogService() {
	}


	// /////////////////////////////////////////////////////////////////////////////
	//
	// doPost -
	//
	// /////////////////////////////////////////////////////////////////////////////
	protected void doPostEx(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String uri;
		PrintWriter out = null;
		boolean doDefaultOut = false;

		uri = req.getPathInfo();

		//
		// Check if the uri is about config uri.
		//

		if(uri.startsWith("/AboutConfig")){
			// Strips the prefix, so "/AboutConfig/foo" is passed on as "/foo".
			String configUri = uri.substring("/AboutConfig".length());
			AboutConfigService obj = null;
			try {
				obj = new AboutConfigService();
				obj.doPostEx(req, resp, configUri);
			} finally {
			}
			return;
		}

		// Export writes through getOutputStream, and the servlet API does not allow both getWriter
		// and getOutputStream on one response, so the writer is opened here only when
		// prepareContentType says so.
		doDefaultOut = prepareContentType(uri, resp);

		if (doDefaultOut)
			out = resp.getWriter();

		////////////
		// get installPath and dataPath from system properties.
		////////////

		if (!(isInitialized)) {
			String dataPath = System.getProperty("xgp.dataPath");
			if ( null != dataPath) {
				// The property and subdirectory are joined with no separator added, so a data path
				// of "/data/" gives "/data/logs/syslog".
				_logDir = dataPath + logSubDir;
			}

			String installPath = System.getProperty("xgp.installPath");
			if ( null != installPath) {
				_lockDir = installPath + tmpSubDir;
			}

			isInitialized = (null != _logDir) && (null != _lockDir);
		}

		// If either property is missing, the request fails with an IOException and the lookup runs
		// again on the next POST.
		if (!(isInitialized)) {
			throw new IOException();
		}

		try {
			dispatch(uri, req, resp, out);
		} catch (AccessControlException ace) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}


	/**
	 * Returns false only for /export, the one path that manages its own output stream. For an
	 * unknown path it sends a 400 and still returns true; dispatch then throws a ServletException
	 * for that path.
	 */
	private static boolean prepareContentType(String uri, HttpServletResponse resp) throws ServletException {
		boolean noDefaultOut = false;

		if (uri.startsWith("/view")) {
			resp.setContentType(CONTENT_TYPE_CSV);
		} else if (uri.startsWith("/export")) {
			noDefaultOut = true;
		} else if (uri.startsWith("/delete")) {
			resp.setContentType(CONTENT_TYPE_XML);
		} else if (uri.startsWith("/write")) {
			resp.setContentType(CONTENT_TYPE_XML);
		} else if (uri.startsWith("/devlist")) {
			resp.setContentType(CONTENT_TYPE_XML);
		} else if (uri.startsWith("/pubkey")) {
			resp.setContentType(CONTENT_TYPE_XML);
		} else if (uri.startsWith("/enclist")) {
			resp.setContentType(CONTENT_TYPE_XML);
		} else {
			try {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			} catch (Exception e) {
				throw new ServletException();
			}
		}

		return !noDefaultOut;
	}


	/** generalizing helper to do real jobs */
	private void dispatch(String uri, HttpServletRequest req, HttpServletResponse resp, PrintWriter out) throws ServletException, IOException {

		//
		//	debug log
		//
		try {
			// Logs the checked syslog configuration at fatal level on every dispatch; any
			// exception here is ignored, so it never stops the request.
			SyslogCtrl ctrl = new SyslogCtrl();
			ctrl.checkConfig();
			logger.fatal(ctrl);
		}
		catch (Exception e) {
		}


		boolean success = true;

		if (uri.startsWith("/view")) {
			//
			// write out syslogs in CSV
			//

			//
			// write column description
			//
			out.println("#DF " + getDateFormat().toUpperCase());

			String request = super.getRequestBodyAsString(req, "</request>");

			// A non-admin caller gets no exception here, only the date-format header line.
			if (super.isAdmin(request)) {
				String locale = super.getXmlTagValue(request, "locale");
				RingFileSyslogReader rfsr = new RingFileSyslogReader(_logDir, "syslog", "csv", _lockDir, "SYSLOG_LOCK", locale);
				rfsr.out(out);
			}
			return;

		}
		else if (uri.startsWith("/export")) {
			//
			// export syslogs in CSV
			//   locale: only messages of given locale are output.
			//   timezone (optional, -1 by default)
			//

			String request = super.getRequestBodyAsString(req, "</request>");

			if (super.isAdmin(request)) {
				String locale = super.getXmlTagValue(request, "locale");

				String tzStr = super.getXmlTagValue(request, "timezone");
				// A missing timezone tag gives -1; the value is trimmed before parsing, so " 9 "
				// is read as 9.
				int  tz = (null == tzStr) ?
						-1 : Integer.valueOf(tzStr.trim()).intValue();

				String javaEncoding = super.getXmlTagValue(request, "encoding", "UTF-8");
				String osEncoding = XGPEncoding.getCharset(javaEncoding);

				// When the encoding has no charset mapping, the header is just "text/csv;" with no
				// charset.
				resp.setContentType("text/csv;" +
						(null != osEncoding ? " charset=" + osEncoding : "")
				);
				resp.addHeader("Content-disposition", "attachment; filename=\"systemlog.csv\"");

				PrintWriter wout = null;
				try {
					wout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(resp.getOutputStream(), javaEncoding)));

					//
					// write column description
					//
					wout.print("#PKEY,LOGID,CREATIONDATE,REGISTERDATE,TRACEID,LEVEL,COMPONENTID,"+
							"ERRORNO,ACTIONNO,ERRMESG,ACTMESG,NOTE,SOURCE,POSITION,"+
							"CREATIONEPOC,REGISTEREPOC,\r\n");

					String dateFormat = getDateFormat();

					RingFileSyslogReader rfsr = new RingFileSyslogReader(
							_logDir, "syslog", "csv",
							_lockDir, "SYSLOG_LOCK", locale);
					// Rows use the unchanged date format, while the /view header line shows it in
					// upper case.
					rfsr.out(wout, tz, dateFormat);

				} catch (Exception e) {
					// Any failure while streaming is rethrown as a bare IOException; the finally
					// block still flushes and closes the writer and ignores errors from both
					// calls.
					throw new IOException();
				} finally {
					if (null != wout) {
						try { wout.flush(); } catch (Exception e) {};
						try { wout.close(); } catch (Exception e) {};
					}
				}

			}
			else {
				throw new AccessControlException("privilege violation for exporting system log");
			}
			return;
		}
		else if (uri.startsWith("/delete")) {
			//
			// delete all syslogs
			//

			String request = super.getRequestBodyAsString(req, "</request>");

			if (super.isAdmin(request)) {
				try {
					SyslogCtrl ctrl = new SyslogCtrl();
					ctrl.delete();
					logger.fatal(ctrl);
				}
				catch (Exception e) {
					// A failed delete is still answered normally, with FAIL in the result element
					// instead of OK.
					success = false;
				}

			}
			else {
				throw new AccessControlException("privilege violation for deleting system log");
			}

			// write result
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<response>");
			out.println("<result>" + (success? "OK": "FAIL") + "</result>");
			out.println("</response>");
			return;
		}
		else if (uri.startsWith("/write")) {
			//
			// insert a syslog
			//

			SyslogWriter writer = new SyslogWriter(logger);
			// The request body is passed straight to SyslogWriter along with the caller's address,
			// and no admin check is made for this path.
			InputStream in = null;
			try {
				String rAddr = req.getRemoteAddr();
				in = req.getInputStream(); // retrieve data to be written
				writer.write(in, rAddr);
			} finally {
				if (null != in) {
					// The input stream is closed even when the write throws.
					in.close();
				}
			}

			// write result
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<response>");
			out.println("<result>OK</result>");
			out.println("</response>");
			return;
		}
		else if (uri.startsWith("/devlist")) {
			//
			// write the list of devices
			//
			//  check if the caller is ADMIN
			//
			String request = super.getRequestBodyAsString(req, "</request>");

			if (super.isAdmin(request)) {
				new DevList().write(out, true);
			}
			else {
				throw new AccessControlException("privilege violation for listing devices");
			}

			return;
		}
		else if (uri.startsWith("/pubkey")) {
			//
			// return the public key in the XML format.
			//
			try {
				// Any failure while building the key XML becomes a ServletException, so the client
				// sees a server error.
				String keyXml = super.getPublicKeyXML();

				// write result
				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out.println("<response>");
				out.println(keyXml);
				out.println("<result>OK</result>");
				out.println("</response>");
				return;
			}
			catch (Exception e) {
				throw new ServletException(); // 5xx error
			}
		}
		else if (uri.startsWith("/enclist")) {
			try {
				List<String[]> encList = XGPEncoding.getEncodings();

				// write result
				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out.println("<response>");
				out.println("<encodings>");
				// Each entry pairs a display name, emitted as the label, with the Java encoding
				// name, emitted as the data.
				for (int i = 0; i < encList.size(); i++) {
					String[] enc = encList.get(i);
					out.println("<encoding>");
					out.println("<label>");
					out.println(enc[XGPEncoding.DISPLAY_NAME]);
					out.println("</label>");
					out.println("<data>");
					out.println(enc[XGPEncoding.JAVA_ENCODING]);
					out.println("</data>");
					out.println("</encoding>");
				}
				out.println("</encodings>");
				out.println("<result>OK</result>");
				out.println("</response>");
				return;
			}
			catch (Exception e) {
				throw new ServletException(); // 5xx error
			}
		}
		else {
			// Reached for paths prepareContentType already answered with a 400.
			throw new ServletException();
		}
	}


	/**
	 * Falls back to "MM/dd/yyyy" both when the key is absent and when reading the configuration
	 * throws.
	 */
	private static String getDateFormat() {
		try {
			GlobalConfigurationExtension gc =
				GlobalConfigurationFactory.getInstance();

			return gc.getString(
					"system-settings.general.date-format",
					"MM/dd/yyyy");
		}
		catch (Exception e) {
			return "MM/dd/yyyy";
		}
	}



	/* ********************************************************************
	 *
	 *	Debugging Services
	 *
	 ********************************************************************* */
	protected void doGetEx(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Path matching here ignores case, so "/SHOWFILES" also lists the files; any other path
		// shows only the alive message.
		resp.setContentType("text/html; charset=UTF-8");

		PrintWriter out = resp.getWriter();

		out.println("<HTML>");
		out.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<TITLE>Syslog Web Service</TITLE>");
		out.println("</HEAD>");
		out.println("<BODY>");
		out.println("The Syslog Web Service is alive.<P>");

		String path = req.getPathInfo();

		if (null != path) {
			if (path.equalsIgnoreCase("/showFiles")) {
				out.println("<BLOCKQUOTE>");
				out.println("<PRE>");
				listFiles(out, null, "syslog");
				out.println("</PRE>");
				out.println("</BLOCKQUOTE>");
			}
			else if (path.equalsIgnoreCase("/pubkey")) {
				String keyXml = super.getPublicKeyXML();
				out.println("<PRE>");
				out.println(keyXml);
				out.println("</PRE>");
			}
		}

		out.println("</BODY>");
		out.println("</HTML>");
	}


	/**
	 * Prints the files of a directory first, then recurses into its subdirectories, prefixing each
	 * name with its path relative to the syslog root. For example, a.csv and the folder old/b.csv
	 * print as "syslog/a.csv" and then "syslog/old/b.csv".
	 */
	private void listFiles(PrintWriter out, File fileOrDir, String rel){
		try {
			if (null == fileOrDir) {
				// The default root is built with File(parent, child), so a separator is added even
				// when the data path lacks a trailing one.
				fileOrDir = new File(System.getProperty("xgp.dataPath"), "logs/syslog");
			}
			File flist[] = fileOrDir.listFiles();

			for (int i = 0;  i < flist.length; i++) {
				if (flist[i].isFile()) {
					out.println(rel +"/" + flist[i].getName());
				}
			}

			for (int i = 0;  i < flist.length; i++) {
				if ( flist[i].isDirectory()) {
					listFiles(out, flist[i], rel +"/" + flist[i].getName());
				}
			}
		}
		catch (Exception e) {
			// If the directory cannot be listed, listFiles returns null and the resulting
			// exception ends the listing silently, so the page is still completed.
			return;
		}
	}
}
