/*
 * Base servlet whose doGet and doPost hold an XGPEnergyControl lock while the subclass hooks
 * doGetEx and doPostEx run. Any exception other than ServletException or IOException becomes a
 * ServletException, as do failures in the helpers that wrap AuthHelper for credential loading,
 * login and admin checks. The other helpers serve subclasses: the public RSA key as XML, reading
 * the request body, and taking a value from between simple XML tags.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.security.CryptUtil;

import org.xmlpull.v1.XmlPullParser;

public class XGPServlet extends HttpServlet {

	/*
	 * Define
	 */
	static private final long serialVersionUID = -1179952004065526587L;
	public static final String CONTENT_TYPE_CSV = "text/csv; charset=UTF-8";
	public static final String CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
	/**
	 * One instance is shared by every request this servlet handles; login and the profile lookup
	 * call AuthHelper statically instead.
	 */
	private AuthHelper _auth = new AuthHelper();

	/*
	 * doPost
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A new lock holder is made for each request; lockFlag ensures unlock runs only when lock
		// returned normally, and an unlock failure is ignored so it cannot replace the handler's
		// own outcome.
		XGPEnergyControl ec = new XGPEnergyControl();
		boolean lockFlag = false;
		try {
			ec.lock();
			lockFlag = true;
			doPostEx(req, resp);
		} catch (ServletException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException();
		} finally {
			if (lockFlag) {
				try { ec.unlock(); } catch (Exception e) {}
			}
		}
	}
	/**
	 * Hook for subclasses; the default writes nothing. It runs while the lock taken in doPost is
	 * held.
	 */
	protected void doPostEx(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {}

	/*
	 * doGet
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Same lock-and-unlock wrapper as doPost, here around doGetEx.
		XGPEnergyControl ec = new XGPEnergyControl();
		boolean lockFlag = false;
		try {
			ec.lock();
			lockFlag = true;
			doGetEx(req, resp);
		} catch (ServletException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException();
		} finally {
			if (lockFlag) {
				try { ec.unlock(); } catch (Exception e) {}
			}
		}
	}
	protected void doGetEx(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {}

	/*
	 * Auth
	 */
	protected Map getUserInfo(String xml) throws ServletException {
		Map map;
		try {
			map = _auth.loadCredentials(xml, "cred");
		} catch (Exception e) {
			throw new ServletException();
		}
		return map;
	}

	protected String getAuthProfileId(Map credentials) throws ServletException {
		String profileId;
		try {
			profileId = AuthHelper.getAuthProfileId(credentials);
		} catch (Exception e) {
			throw new ServletException();
		}
		return profileId;
	}

	protected Subject login(Map credentials) throws ServletException {
		Subject subject;
		try {
			subject = AuthHelper.loginWithCredentials(credentials);
		} catch (Exception e) {
			throw new ServletException();
		}
		return subject;
	}

	protected Subject login(String xml) throws ServletException {
		Subject subject;
		try {
			Map map;
			map = _auth.loadCredentials(xml, "cred");
			// A null map gives a null Subject rather than an exception, so callers must check for
			// null.
			if (null == map) {
				return null;
			}
			subject = AuthHelper.loginWithCredentials(map);
		} catch (Exception e) {
			throw new ServletException();
		}
		return subject;
	}

	protected boolean isAdmin(String xml) throws ServletException {
		// The cast selects isAdmin(String, String); a bare null would match both it and
		// isAdmin(String, Subject) and would not compile.
		return isAdmin(xml, (String)null);
	}

	protected boolean isAdmin(String xml, String tagName) throws ServletException {
		boolean result;
		try {
			result = _auth.isAdminByName(xml, tagName);
		} catch (Exception e) {
			throw new ServletException();
		}
		return result;
	}

	protected boolean isAdmin(XmlPullParser xpp) throws ServletException {
		return isAdmin(xpp, null);
	}

	protected boolean isAdmin(XmlPullParser xpp, String tagName) throws ServletException {
		boolean result;
		try {
			result = _auth.isAdminFromXml(xpp, tagName);
		} catch (Exception e) {
			throw new ServletException();
		}
		return result;
	}

	protected boolean isAdmin(String profileId, Subject subject) throws ServletException {
		boolean result;
		try {
			result = _auth.isAdminBySubject(profileId, subject);
		} catch (Exception e) {
			throw new ServletException();
		}
		return result;
	}

	protected String[] getPrins(Subject subject) {
		if (null == subject) {
			// No subject yields an empty array, never null.
			return new String[0];
		}

		ArrayList<String> list = new ArrayList<String>();
		
		Set<Principal> prins = subject.getPrincipals();

		for (Principal prin : prins) {
			list.add(prin.getName());
		}

		return list.toArray(new String[list.size()]);
	}

	/*
	 * RSA
	 */
	protected String getPublicKeyXML() throws ServletException {
		// The result is two sibling elements holding hex text, exponent then modulus, with no
		// enclosing root element.
		StringBuffer sb = new StringBuffer();

		try {
			String exponent = CryptUtil.toHexString(CryptUtil.getPublicExponent());
			String modulus = CryptUtil.toHexString(CryptUtil.getPublicModulus());
			sb.append("<exponent>").append(exponent).append("</exponent>");
			sb.append("<modulus>").append(modulus).append("</modulus>");
		} catch (Exception e) {
			throw new ServletException();
		}

		return sb.toString();
	}

	/*
	 * Utility
	 */
	protected String getRequestBodyAsString(HttpServletRequest req, String bodyEndString) throws IOException {
		// read body as text; stops early once bodyEndString has been read.
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		// UTF-8 is applied only when the request names no encoding, and it must be set before
		// getReader; a failure here is ignored.
		if (null == req.getCharacterEncoding()) {
			try {
				req.setCharacterEncoding("UTF-8");
			} catch (Throwable e) {}
		}
		try
		{
			char[] buffer = new char[1024];
			int nRead = 0;

			br = req.getReader();
			// Reads 1024 chars at a time until read returns -1. When bodyEndString is given, the
			// whole accumulated text is searched after every chunk, so the result can include text
			// past the marker from the last chunk.
			while ((nRead = br.read(buffer, 0, buffer.length)) >= 0) {
				sb.append(buffer, 0, nRead);
				if (null != bodyEndString) {
					String body = sb.toString();
					if (body.indexOf(bodyEndString) >= 0) {
						break;
					}
				}
			}
		} finally {
			if (null != br) {
				br.close();
			}
		}

		return sb.toString();
	}

	protected String getXmlTagValue(String xml, String tagName) {
		// Example: tagName id gives <id> and </id>; for xml <id> 7 </id>, indexOf is 0, valueStart
		// 4, valueEnd 8, and the trimmed value is 7.
		String start = new StringBuffer().append("<").append(tagName).append(">").toString();
		String end = new StringBuffer().append("</").append(tagName).append(">").toString();
		String value = null;
		int valueStart = xml.indexOf(start) + start.length();

		// When start is absent, indexOf is -1, so valueStart is start.length() - 1 and this test
		// fails; only the first occurrence of the tag is examined.
		if (valueStart >= start.length()) {
			int valueEnd = xml.indexOf(end, valueStart);
			if (valueEnd >= 0) {
				// return value.
				value = xml.substring(valueStart, valueEnd).trim();
				// return null if empty string.
				if (value.length() == 0) {
					value = null;
				}
			}
		}
		return value;
	}

	protected String getXmlTagValue(String xml, String tagName, String defaultStr) {
		// The default covers a missing tag, a missing close tag and a blank value alike.
		String value = getXmlTagValue(xml, tagName);
		if (null != value) {
			return value;
		}
		return defaultStr;
	}
}
