package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

final class CertXmlHelper
{
	/**
	 * Read the request body as a String.
	 */
	static String readRequestBody(HttpServletRequest request)
	throws IOException
	{
		InputStream is = request.getInputStream();
		// The body is capped at 32768 bytes, and any excess is silently dropped.
		byte[] buf = new byte[32768];
		int totRead = 0;
		int nMaxToRead = buf.length;
		
		try
		{
			while (true)
			{
				// Stop once the buffer is full
				if (nMaxToRead == 0)
					break;

				int nRead = is.read(buf, totRead, nMaxToRead);
				if (-1 == nRead)
					break;

				// Terminate early once we see </request> in the input stream
				nMaxToRead -= nRead;
				totRead += nRead;
				try
				{
					// The whole buffer is decoded again after each read, so finding the end marker
					// costs more as the body grows.
					String s = new String(buf, 0, totRead, "UTF-8");
					if (-1 != s.indexOf("</request>"))
						break;
				}
				catch (Exception ex) {} // keep reading
			}
		}
		finally
		{
			is.close();
		}

		return new String(buf, 0, totRead, "UTF-8");
	}

	/**
	 * Poor man's parser for -> <tag>value</tag>
	 * Returns null if the tag is not found or its value is empty.
	 */
	static String getXmlTagValue(String pXml, String pTag)
	{
		String tagBegin = new StringBuffer().append("<").append(pTag).append(">").toString();
		String tagEnd = new StringBuffer().append("</").append(pTag).append(">").toString();
		String tagValue = null;

		// If the tag is missing, indexOf gives -1, so posStart becomes tagBegin.length() - 1,
		// which the next test rejects.
		int posStart = pXml.indexOf(tagBegin) + tagBegin.length();
		if (posStart >= tagBegin.length())
		{
			int posEnd = pXml.indexOf(tagEnd, posStart);
			if (posEnd >= 0)
			{
				tagValue = pXml.substring(posStart, posEnd);
				tagValue = tagValue.trim();
				if (tagValue.length() == 0)
					tagValue = null;
			}
		}

		// The value is trimmed before it is unescaped, so escaped whitespace such as "&#32;" at
		// either end survives.
		return unescapeXml(tagValue);
	}

	static ArrayList getXmlTagValues(String pXml, String pTag)
	{
		String tagBegin = new StringBuffer().append("<").append(pTag).append(">").toString();
		String tagEnd = new StringBuffer().append("</").append(pTag).append(">").toString();
		ArrayList lst = new ArrayList();

		// Each search resumes after the previous closing tag. An opening tag with no closing tag
		// ends the scan, and empty values are skipped.
		for (int pos = 0, posBegin, posEnd; (posBegin = pXml.indexOf(tagBegin, pos)) >= 0; pos = posEnd + tagEnd.length())
		{
			posBegin += tagBegin.length();
			if ((posEnd = pXml.indexOf(tagEnd, posBegin)) < 0)
				break;
			String tagValue = pXml.substring(posBegin, posEnd).trim();
			if (tagValue.length() > 0)
				lst.add(unescapeXml(tagValue));
		}
		return lst;
	}

	static String getDateFormat()
	{
		String r = "MM/dd/yyyy";
		try
		{
			GlobalConfigurationExtension conf = GlobalConfigurationFactory.getInstance();
			r = conf.getString("system-settings.general.date-format", r);
		}
		catch (Exception ex)
		{
		}
		return r;
	}

	static String getSkipMachineCert()
	{
		boolean skipHostname;
		try
		{
			GlobalConfigurationExtension conf = GlobalConfigurationFactory.getInstance();
			skipHostname = conf.getBoolean("common.security.ssl.skip-machine-cert");
		}
		catch (Exception ex)
		{
			// If the setting cannot be read, the host-name check is reported as skipped (true),
			// while the blind-ssl default below is false.
			skipHostname = true;
		}
		return (skipHostname) ? "true" : "false";
	}
	static String getSkipElseCert()
	{
		boolean skipElse;
		try
		{
			GlobalConfigurationExtension conf = GlobalConfigurationFactory.getInstance();
			skipElse = conf.getBoolean("common.security.ssl.blind-ssl");
		}
		catch (Exception ex)
		{
			skipElse = false;
		}
		return (skipElse) ? "true" : "false";
	}

	static String getSsoAlias()
	{
		String alias;
		try
		{
			GlobalConfigurationExtension conf = GlobalConfigurationFactory.getInstance();
			alias = conf.getString("common.security.sso.certificateAlias", "xg ris adm");
		}
		catch (Exception ex)
		{
			alias = "xg ris adm";
		}
		return alias;
	}

	static String getWebServerType()
	{
		String serverType = System.getProperty("xgp.webServerType");
		if (null == serverType) 
			serverType = "jetty"; // default
		return serverType;
	}

	/** 
	 * Copy data from the input stream to the output stream,
	 * then close the output stream.
	 * @param pIs - the input stream
	 * @param pOs - the output stream
	 * @param pLimit - fail the copy operation if length exceeded this limit
	 * @param pCloseOutputStream - not used; the output stream is always closed
	 * @throws IOException
	 */
	static void copyLimited(InputStream pIs, OutputStream pOs, int pLimit, boolean pCloseOutputStream)
	throws IOException
	{
		try
		{
			byte[] buf = new byte[4096];
			// A chunk is written before the limit is checked, so up to 4096 bytes past pLimit can
			// reach the output before the IOException.
			for (int nWritten=0, n; -1 != (n = pIs.read(buf)); nWritten += n)
			{
				pOs.write(buf, 0, n);
				if (nWritten + n > pLimit)
					throw new IOException();
			}
		}
		finally
		{
			try
			 {
				pOs.close();
			} 
			catch (Exception ex) {}
		}
	}

	public static String escapeXml(String s, boolean escapeWhitespace)
	{
		if (null == s)
			return null;			
		StringBuffer sb = new StringBuffer();
		for (int i=0, len=s.length(); i<len; ++i)
		{
			char c = s.charAt(i);
			if ('&' == c)
				sb.append("&amp;");
			else if ('"' == c)
				sb.append("&quot;");
			else if ('<' == c)
				sb.append("&lt;");
			else if ('>' == c)
				sb.append("&gt;");
			else if ('\'' == c)
				sb.append("&apos;");
			else if (c <= ' ') // control characters and space
				sb.append("&#" + ((int)c) + ";");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String unescapeXml(String s)
	{
		if (null == s)
			return null;			
		StringBuffer sb = new StringBuffer();
		for (int i=0, len=s.length(); i<len; ++i)
		{
			char c = s.charAt(i);
			if ('&' != c)
			{
				sb.append(c);
				continue;
			}

			if (s.regionMatches(i, "&amp;", 0, 5)) { c='&'; i+=4; }
			else if (s.regionMatches(i, "&lt;", 0, 4)) { c='<'; i+=3; }
			else if (s.regionMatches(i, "&gt;", 0, 3)) { c='>'; i+=3; }
			else if (s.regionMatches(i, "&quot;", 0, 6)) { c='"'; i+=5; }
			else if (s.regionMatches(i, "&apos;", 0, 6)) { c='\''; i+=5; }
			else if (s.regionMatches(i, "&#", 0, 2))
			{
				int posEnd = s.indexOf(';', i);
				// When there is no ';', the '&' is copied as-is and the scan continues at the next
				// character.
				if (posEnd > 0)
				{
					// Only decimal references are handled. A hex form like "&#x41;" or a
					// non-number makes Integer.valueOf throw NumberFormatException.
					c = (char)Integer.valueOf(s.substring(i+2, posEnd)).intValue();
					i = posEnd;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
