package jp.co.velralio.xgp.common.log.servlet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.servlet.joblog.DetailFileReader;
import jp.co.velralio.xgp.common.log.servlet.joblog.DevList;
import jp.co.velralio.xgp.common.log.servlet.joblog.JoblogFileReader;
import jp.co.velralio.xgp.common.log.servlet.joblog.JoblogWriter;
import jp.co.velralio.xgp.common.log.servlet.joblog.RemoteLogReader;
import jp.co.velralio.xgp.common.log.types.JoblogCtrl;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.pal.XGPServlet;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.log4j.Logger;

/*
 * JobLog Web Service.
 *
 * Serve Joblog API XML data
 *
 */
public class JoblogService extends XGPServlet
{
	private static final long serialVersionUID = -8499782477080044917L;

	/**
	 * log folder
	 */
	private String _LogFolder = "logs/joblog";

	/**
	 * lock file name.
	 */
	private String _lockFolder = "tmp";

	/**
	 * complement path to log folder
	 */
	private String _logDir = null;

	/**
	 * complement path to lock folder
	 */
	private String _lockDir = null;

	/**
	 * Joblog file lock
	 */
	private SharedLock _lock = null;

	/**
	 * initialized or not.
	 */
	private boolean isInitialized = false;

	/**
	 * indicate whether or not logging write error.
	 */
	private volatile static boolean loggedWriteError = false;

	/**
	 * log4j logger(Level:FATAL)
	 */
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * (Override) execute service
	 *
	 * @param req
	 *	  servlet request
	 * @param res
	 *	  servlet response
	 * @throws ServletException
	 *	  servlet exception.
	 * @throws IOException
	 *	  input/output error.
	 */
	protected void doPostEx(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException
	{
		String pinfo = req.getPathInfo();
		PrintWriter out = (prepareResponse(pinfo, res))? res.getWriter(): null; // mark beginning of response body

		if (!isInitialized)
		{
			// initilize service.
			String value;
			if (null != (value = System.getProperty("xgp.dataPath")))
				_logDir = new StringBuffer(value).append(_LogFolder).toString();
			if (null != (value = System.getProperty("xgp.installPath")))
				_lockDir = new StringBuffer(value).append(_lockFolder).toString();
			isInitialized = (null != _logDir && null != _lockDir);
			if (null != _lockDir &&
				null == _lock)
				_lock = new SharedLock(_lockDir, "JOBLOG_LOCK");
		}

		if (!isInitialized)
			// remember server initialization error, need finish service.
			throw new IOException();

		// do dispatch.
		dispatch(pinfo, req, res, out);
	}

	/**
	 * prepare response. set contents type and covert failure as necessary
	 *
	 * @param pinfo
	 *	  pathInfo
	 * @param res
	 *	  servlet response
	 * @return
	 *	  true: enable response body, false: end of service.
	 * @throws ServletException
	 */
	private static boolean prepareResponse(String pinfo, HttpServletResponse res) throws ServletException
	{
		boolean enableResponseBody = true;

		if (pinfo.startsWith("/view"))
			// view joblog.
			res.setContentType(CONTENT_TYPE_CSV);
		else if (pinfo.startsWith("/detail"))
			// view detail joblog.
			res.setContentType(CONTENT_TYPE_CSV);
		else if (pinfo.startsWith("/export"))
			// get CSV with specified encoding
			enableResponseBody = false;
		else if (pinfo.startsWith("/delete"))
			// delete joblog.
			res.setContentType(CONTENT_TYPE_XML);
		else if (pinfo.startsWith("/devlist"))
			// get device list
			res.setContentType(CONTENT_TYPE_XML);
		else if (pinfo.startsWith("/write"))
			// write joblog data.
			res.setContentType(CONTENT_TYPE_XML);
		else if (pinfo.startsWith("/reader"))
			// remote reader option.
			res.setContentType(CONTENT_TYPE_XML);
		else if (pinfo.startsWith("/pubkey"))
			// send public key info.
			res.setContentType(CONTENT_TYPE_XML);
		else if (pinfo.startsWith("/enclist"))
			// send supported encodings.
			res.setContentType(CONTENT_TYPE_XML);
		else
		{
			try
			{
				res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
			catch (Exception ex)
			{
				throw new ServletException();
			}
		}

		return enableResponseBody;
	}

	/**
	 * authenticate user.
	 *
	 * @param body
	 *	  xml request body.
	 * @return
	 *	  subject, or null if the user has admin authority. need to set Prins if subject is not null, user has no rights if subject.getPrincipals().isEmpty() is true.
	 */
	private Subject authenticate(String body)
	{
		Subject subject = null;
		try
		{
			Map ui = getUserInfo(body);
			String authPID = (String)ui.get("authProfileId");
			subject = login(ui);
			if (null == subject)
				// error, configuration.
				subject = new Subject();
			else if (isAdmin(authPID, subject))
				// have admin authority.
				subject = null;
		}
		catch (Exception ex)
		{
			subject = new Subject();
		}

		return subject;
	}

	/**
	 * dispatch request.
	 *
	 * @param req
	 *	  servlet request
	 * @param res
	 *	  servlet response
	 * @param out
	 *	  servlet response writer
	 * @throws ServletException
	 *	  servlet exception.
	 * @throws IOException
	 *	  input/output error.
	 */
	private void dispatch(String pinfo, HttpServletRequest req, HttpServletResponse res, PrintWriter out) throws ServletException,IOException
	{
		if (pinfo.startsWith("/view"))
		{
			// view joblog.

			// write format info.
			out.print(new StringBuffer("#DF ").append(getDateFormat().toUpperCase()).append("\r\n").toString());

			String body = getRequestBodyAsString(req, "</request>");

			// parse request body
			String locale = getXmlTagValue(body, "locale");

			Subject accessSubject = authenticate(body);

			if (null == locale)
				// locale error.
				return;

			// dump Joblog.
			try
			{
				_lock.lock();
				JoblogFileReader fr = new JoblogFileReader(_logDir);
				fr.out(out, locale, (null != accessSubject)? getPrins(accessSubject): null, -1, null);
			}
			finally
			{
				_lock.unlock();
			}
		}
		else if (pinfo.startsWith("/detail"))
		{
			// view detail joblog.

			// write format info.
			out.print(new StringBuffer("#DF ").append(getDateFormat().toUpperCase()).append("\r\n").toString());

			String body = getRequestBodyAsString(req, "</request>");

			// parse request body
			String locale = getXmlTagValue(body, "locale");
			String epoc = getXmlTagValue(body, "epoc");
			String jobId = getXmlTagValue(body, "jobid");

			Subject accessSubject = authenticate(body);

			if (null == locale)
				// locale error.
				return;

			// dump Joblog.
			try
			{
				_lock.lock();
				DetailFileReader fr = new DetailFileReader(_logDir, locale, getNames());
				fr.out(out, locale, epoc, (null == accessSubject || new JoblogFileReader(_logDir).matches(jobId, getPrins(accessSubject)))? jobId: null);
			}
			finally 
			{
				_lock.unlock();
			}
		}
		else if (pinfo.startsWith("/export"))
		{
			// get CSV with specified encoding.
			String body = getRequestBodyAsString(req, "</request>");

			// parse request body
			String srnge = getXmlTagValue(body, "range", "job");
			int rnge;
			if (srnge.equalsIgnoreCase("all"))
				rnge = 1 | 2;
			else if (srnge.equalsIgnoreCase("job"))
				rnge = 1;
			else if (srnge.equalsIgnoreCase("detail"))
				rnge = 2;
			else
				rnge = 1;
			String locale = getXmlTagValue(body, "locale");
			String timezone = getXmlTagValue(body, "timezone");
			int rawoffset = (null == timezone)? -1: Integer.valueOf(timezone).intValue();

			Subject accessSubject = authenticate(body);

			String encname = getXmlTagValue(body, "encoding", "UTF-8");
			String mime = XGPEncoding.getCharset(encname);
			res.setContentType(new StringBuffer().append("text/csv;").append((null != mime)? new StringBuffer(" charset=").append(mime).toString(): "").toString());
			res.addHeader("Content-disposition", "attachment; filename=\"joblog.csv\"");

			PrintWriter _out = null;
			try
			{
				try
				{
					_out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(res.getOutputStream(), encname)));
					String dfmt = getDateFormat();

					if (null != locale)
					{
						try
						{
							_lock.lock();
							if (0 != (rnge & 0x01))
							{
								JoblogFileReader fr = new JoblogFileReader(_logDir);
								fr.header(_out);
								fr.out(_out, locale, (null != accessSubject)? getPrins(accessSubject): null, rawoffset, dfmt);
							}
							if (0 != (rnge & 0x02))
							{
								DetailFileReader fr = new DetailFileReader(_logDir, locale, new String[0][2]);
								fr.header(_out);
								fr.out(_out, locale, rawoffset, dfmt);
							}
						}
						finally
						{
							_lock.unlock();
						}
					}
				}
				catch (Exception ex)
				{
					throw new IOException();
				}

			}
			finally
			{
				if (null != _out)
				{
					try
					{
						// flush out
						_out.flush();
					}
					catch (Exception ignore)
					{
					}

					try
					{
						// close
						_out.close();
					}
					catch (Exception ignore)
					{
					}
				}
			}
		}
		else if (pinfo.startsWith("/delete"))
		{
			// delete joblog.

			String body = getRequestBodyAsString(req, "</request>");

			boolean result = false;
			Subject subject = authenticate(body);
			try
			{
				if (null == subject)
				{
					JoblogCtrl jlc = new JoblogCtrl();
					String fd = getXmlTagValue(body, "fullDelete", "false");
					jlc.delete(fd.equalsIgnoreCase("true"));
					logger.fatal(jlc);
					result = true;
				}
			}
			catch (Exception ex)
			{
			}

			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.print("<response>\r\n");
			out.print(new StringBuffer().append("<result>").append(result? "OK": "FAIL").append("</result>\r\n").toString());
			out.print("</response>\r\n");
		}
		else if (pinfo.startsWith("/write"))
		{
			// write joblog data.
			JoblogWriter jw = new JoblogWriter(logger);

			InputStream in = null;
			try
			{
				in = req.getInputStream();
				jw.write(in);
			}
			catch (IOException ex)
			{
				if (!loggedWriteError)
				{
					// error logging.
					SystemLog.writeError("", "sdipprsc", "JoblogWriter", "write", 30200998, 0, new StringBuffer().append("[").append(req.getRemoteAddr()).append("] Joblog write error: ").append(ex.getMessage()).toString());
					loggedWriteError = true;
				}
			}
			finally
			{
				if (null != in)
					in.close();
			}

			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<response>");
			out.println("<result>OK</result>");
			out.println("</response>");
		}
		else if (pinfo.startsWith("/devlist"))
		{
			DevList dl = new DevList();
			dl.write(out, true);
		}
		else if (pinfo.startsWith("/reader"))
		{
			String body = getRequestBodyAsString(req, "</request>");

			RemoteLogReader rlr = new RemoteLogReader();
			rlr.doCommand(pinfo.substring("/reader".length()), body, out);
		}
		else if (pinfo.startsWith("/pubkey"))
		{
			try
			{
				String ld = getPublicKeyXML();

				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out.println("<response>");
				out.println(ld);
				out.println("<result>OK</result>");
				out.println("</response>");
			}
			catch (Exception ex)
			{
				throw new ServletException();
			}
		}
		else if (pinfo.startsWith("/enclist"))
		{
			try
			{
				List encodings = XGPEncoding.getEncodings();

				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out.println("<response>");
				out.println("<encodings>");
				for (int i = 0; i < encodings.size(); i++)
				{
					String[] elem = (String[])encodings.get(i);
					out.println("<encoding>");
					out.println("<label>");
					out.println(elem[XGPEncoding.DISPLAY_NAME]);
					out.println("</label>");
					out.println("<data>");
					out.println(elem[XGPEncoding.JAVA_ENCODING]);
					out.println("</data>");
					out.println("</encoding>");
				}
				out.println("</encodings>");
				out.println("<result>OK</result>");
				out.println("</response>");
			}
			catch (Exception ex)
			{
				throw new ServletException();
			}
		}
		else
		{
			throw new ServletException();
		}
	}

	/**
	 * get job name list.
	 *
	 * @return
	 *	  name array. return empty array if fail.
	 */
	private static String[][] getNames()
	{
		String[][] names = null;
		try
		{
			GlobalConfiguration config = GlobalConfigurationFactory.getInstance();
			String[] pluginKeys = config.getKeys("tmp.plugin.display_name.*");
			names = new String[pluginKeys.length][2];
			for (int i = 0; i < pluginKeys.length; ++i)
			{
				try
				{
					String[] pluginKeyValues = config.getStringArray(pluginKeys[i]);
					names[i][0] = pluginKeyValues[0];
					names[i][1] = pluginKeyValues[1];
				}
				catch (Exception ex)
				{
					names[i][0] = "";
					names[i][1] = "";
				}
			}
		}
		catch (Exception ex)
		{
		}

		return (null != names)? names: new String[0][2];
	}

	/**
	 * get date format.
	 *
	 * @return
	 *	  date format.
	 */
	private static String getDateFormat()
	{
		String format;
		try
		{
			GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
			format = config.getString("system-settings.general.date-format", "MM/dd/yyyy");
		}
		catch (Exception ex)
		{
			format = "MM/dd/yyyy";
		}

		return format;
	}

	/**
	 * (Override) execute service
	 *
	 * @param req
	 *	  servlet request
	 * @param res
	 *	  servlet response
	 * @throws ServletException
	 *	  servlet exception.
	 * @throws IOException
	 *	  input/output error.
	 */
	protected void doGetEx(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out = res.getWriter();

		out.println("<HTML>");

		out.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<TITLE>Joblog Web Service</TITLE>");
		out.println("</HEAD>");

		out.println("<BODY>");

		out.println("The Joblog Web Service is alive.<P>");

		String mode = req.getPathInfo();
		if (null != mode)
		{
			if (mode.equalsIgnoreCase("/showFiles"))
			{
				out.println("<BLOCKQUOTE>");
				out.println("<PRE>");
				listFilesRecursive(out, null, "joblog");
				out.println("</PRE>");
				out.println("</BLOCKQUOTE>");
			}
			else if (mode.equalsIgnoreCase("/pubkey"))
			{
				String ld = getPublicKeyXML();

				out.println("<PRE>");
				out.println(ld);
				out.println("</PRE>");
			}
		}

		out.println("</BODY>");

		out.println("</HTML>");
	}

	/**
	 * list files recursive.
	 *
	 * @param out
	 *	  output stream writer
	 * @param path
	 *	  target directory
	 * @param key
	 *	  tab key.
	 */
	private void listFilesRecursive(PrintWriter out, File path, String key)
	{
		try
		{
			if (null == path)
				path = new File(System.getProperty("xgp.dataPath"), "logs/joblog");
			File[] p_files = path.listFiles();
			for (int i = 0; i < p_files.length; ++i)
			{
				if (p_files[i].isFile())
				{
					out.println(new StringBuffer(key).append("/").append(p_files[i].getName()).toString());
				}
			}
			for (int i = 0; i < p_files.length; ++i)
			{
				if (p_files[i].isDirectory())
				{
					listFilesRecursive(out, p_files[i], new StringBuffer(key).append("/").append(p_files[i].getName()).toString());
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}
