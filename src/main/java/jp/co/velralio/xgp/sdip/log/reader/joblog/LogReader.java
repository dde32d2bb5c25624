/*
 * Abstract base for paged job log readers. It holds the query filters, the caller's principal
 * names and the paging state: top and end anchors, which are the generation date and job ID of the
 * first and last records of the latest batch, plus flags for the end of each direction. Subclasses
 * read and update that state while reading, skipping, refreshing and counting. The base also
 * supplies credential matching against "|"-separated lists, builds the job log service URLs for
 * remote sites, and writes its state into an XML element.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.ssa.ScreenAgent;
import jp.co.velralio.xgp.sdip.ssa.SettingInfoGetter;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public abstract class LogReader
{
	
	protected String _deviceId;
	protected String _projectId;
	protected String[] _prins;
	protected boolean _highSecurity;
	protected boolean _descendingOrder;
	protected String[] _joblogServiceUrls = null;
	
	
	protected boolean _endOfPrev = true;  // By default, endOfPrev flag set to true to make sure the 'Prev' button to be disabled initially.
	protected boolean _endOfNext = false;
	/**
	 * A date of 0 and a null ID mean there is no anchor in that direction.
	 */
	protected long _lastTopDate = 0l;
	protected String _lastTopId = null;	
	protected long _lastEndDate = 0l;
	protected String _lastEndId = null;
	
	
	abstract SdipJobLogInfo[] readNext(int length) throws IndexOutOfBoundsException, IOException;
	
	abstract SdipJobLogInfo[] readPrevious(int length) throws IndexOutOfBoundsException, IOException;

	abstract int skip(int delta) throws IndexOutOfBoundsException, IOException;
	
	abstract void refresh();
	
	abstract void close();
	
	abstract int getSize();
	
	/**
	 * Principal names are taken from the subject, and paging starts from the field defaults.
	 */
	protected LogReader(boolean descendingOrder, String deviceId, String projectId, Subject subject, boolean highSecurity, String[] serviceUrls)
	{
		_prins = toString(subject);
		_deviceId = deviceId;
		_projectId = projectId;
		_highSecurity = highSecurity;
		_descendingOrder = descendingOrder;
		initServiceUrls(serviceUrls);
	}
	
	/**
	 * Restores saved paging state, taking principal names directly instead of from a subject.
	 */
	protected LogReader(boolean descendingOrder, String deviceId, String projectId, String[] prins,
            boolean highSecurity, String[] serviceUrls, long lastTopDate, String lastTopId, long lastEndDate,
            String lastEndId, boolean endOfPrev, boolean endOfNext) {
		_prins = prins;
		_deviceId = deviceId;
		_projectId = projectId;
		_highSecurity = highSecurity;
		_descendingOrder = descendingOrder;
		_lastTopDate = lastTopDate;
		_lastTopId = lastTopId;
		_lastEndDate = lastEndDate;
		_lastEndId = lastEndId;
		_endOfPrev = endOfPrev;
		_endOfNext = endOfNext;
		initServiceUrls(serviceUrls);
	}

	/**
	 * Null URLs leave _joblogServiceUrls null.
	 */
	private void initServiceUrls(String[] serviceUrls) {
		if(null == serviceUrls)
		{
			return;
		}
		
		_joblogServiceUrls = new String[serviceUrls.length];
		String globalEdition = System.getProperty("gsnx.type");
		
		// Under the "p2p" type, the caller's serviceUrls array is reordered in place.
		if("p2p".equals(globalEdition))
		{
			if(serviceUrls.length >= 2)
			{
				try {
					ScreenAgent sa = (ScreenAgent) InstanceProvider.getInstance("ScreenAgent4Server");
					if(sa != null)
						sa.getDefaultLanguage();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// move the main server's URL to the front
			GlobalConfiguration gConf = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
			String mURL = SettingInfoGetter.getMainServerURL(gConf);
			if(mURL != null && mURL != "")
			{
				for(int i = 0; i < serviceUrls.length; i++)
				{
					// The first URL that is a prefix of the main server URL is swapped into index
					// 0. For sites [B, A] where the main URL starts with A, the order becomes [A,
					// B].
					if(mURL.startsWith(serviceUrls[i]))
					{
						String tmpStr;
						tmpStr = serviceUrls[0];
						serviceUrls[0] = serviceUrls[i];
						serviceUrls[i] = tmpStr;
						break;
					}
				}
			}
		}
		
		for(int i = 0; i < serviceUrls.length; i++)
		{
			// The service path is appended with a "/" only when one is missing, so "host/" and
			// "host" both become "host/AdminService/JoblogService/reader/".
			if(serviceUrls[i].endsWith("/"))
				_joblogServiceUrls[i] = new StringBuffer().append(serviceUrls[i]).append("AdminService/JoblogService/reader/").toString();
			else
				_joblogServiceUrls[i] = new StringBuffer().append(serviceUrls[i]).append("/").append("AdminService/JoblogService/reader/").toString();
		}
	}
	
	/**
	 * With resetEnds set, the flags return to their initial values, with previous closed and next
	 * open. Without it, only the anchors are cleared.
	 */
	protected void reset(boolean resetEnds)
	{
		if(resetEnds)
		{
			_endOfPrev = true;
			_endOfNext = false;
		}
		_lastTopDate = 0l;
		_lastTopId = null;
		_lastEndDate = 0l;
		_lastEndId = null;
	}

	/**
	 * Null resets everything. A non-empty batch sets the anchors from its first and last records'
	 * job IDs and generation times in milliseconds. An empty batch clears the anchors but keeps
	 * the end flags.
	 */
	protected void setLast(SdipJobLogInfo[] objects)
	{
		if(null == objects)
		{
			reset(true);
		}
		else if(objects.length > 0)
		{
			_lastTopId = objects[0].getJobId();
			_lastTopDate = objects[0].getGenerationDate().getTime().getTime();
			int last = ((objects.length) - 1);
			_lastEndId = objects[last].getJobId();
			_lastEndDate = objects[last].getGenerationDate().getTime().getTime();
		}
		else
		{
			reset(false); 
		}
	}
	
	/**
	 * A null subject gives an empty array, under which any non-empty credential list fails to
	 * match.
	 */
	protected static String[] toString(Subject subject)
	{
		if(null == subject)
		{
			return new String[0];
		}
		ArrayList prins = new ArrayList();
		
		for(Iterator elems = subject.getPrincipals().iterator(); elems.hasNext(); )
		{
			Principal p = (Principal)elems.next();
			prins.add(p.getName());
		}
		return (String[])prins.toArray(new String[prins.size()]);
	}	
	
	/**
	 * Surrounding quotes are removed (the last character is assumed to be the closing quote), and
	 * an empty list matches. Every "|"-separated token must equal some principal name: "a|b" fails
	 * for {a} and passes for {a, b}.
	 */
	protected boolean matchCred(String[] prins, String cred)
	{
		if((cred.length() > 0) && ('"' == cred.charAt(0)))
		{
			cred = cred.substring(1, cred.length() - 1);
		}
		if(0 == cred.length())
		{
			return true;
		}

		StringTokenizer tokens = new StringTokenizer(cred, "|");
		boolean matched = false;
		while(tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			matched = false;
			for(int i = 0; i < prins.length; ++i)
			{
				if(token.equals(prins[i]))
				{
					matched = true;
					break;
				}
			}
			if(!matched)
			{
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Same quote and empty-list handling as matchCred, but one matching token is enough, so "a|b"
	 * passes for {a}.
	 */
	protected boolean matchCredPartial(String[] prins, String cred) {
		if ((cred.length() > 0) && ('"' == cred.charAt(0))) {
			cred = cred.substring(1, cred.length() - 1);
		}
		if (0 == cred.length()) {
			return true;
		}

		StringTokenizer tokens = new StringTokenizer(cred, "|");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();

			for (int i = 0; i < prins.length; ++i) {
				if (token.equals(prins[i])) {
					return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * minimal adds the filters and principal names, and fullDetails adds the paging state. With
	 * both false, an empty logreader element is still appended.
	 */
	public void toXMLString(Element node, boolean minimal, boolean fullDetails)
	{
		Element root = createElement("logreader");
		
		if(minimal)
		{
			if(null != _deviceId)
			{
				root.addChild(Node.ELEMENT, createElement("deviceId", _deviceId));
			}
			if(null != _projectId)
			{
				root.addChild(Node.ELEMENT, createElement("projectId", _projectId));
			}
			root.addChild(Node.ELEMENT, createElement("highSecurity", "" + _highSecurity));
			root.addChild(Node.ELEMENT, createElement("descendingOrder", "" + _descendingOrder));
			
			Element prins = createElement("prins");
			for(int i = 0; i < _prins.length; ++i)
			{
				prins.addChild(Node.ELEMENT, createElement("prin", "" + _prins[i]));
			}
			
			root.addChild(Node.ELEMENT, prins);
		}
		
		if(fullDetails)
		{
			root.addChild(Node.ELEMENT, createElement("endOfPrev", "" + _endOfPrev));
			root.addChild(Node.ELEMENT, createElement("endOfNext", "" + _endOfNext));
			root.addChild(Node.ELEMENT, createElement("lastTopDate", "" + _lastTopDate));
			if(null != _lastTopId)
			{
				root.addChild(Node.ELEMENT,	createElement("lastTopId", _lastTopId));
			}
			root.addChild(Node.ELEMENT, createElement("lastEndDate", "" + _lastEndDate));
			if(null != _lastEndId)
			{
				root.addChild(Node.ELEMENT, createElement("lastEndId", _lastEndId));
			}
		}
		
		node.addChild(Node.ELEMENT, root);
	}
	
	protected Element createElement(String name)
	{
		Element node = new Element();
		node.setName(name);
		return node;
	}
	
	protected Element createElement(String name, String text)
	{
		Element node = createElement(name);
		node.addChild(Node.TEXT, text);
		return node;
	}
	
}
