/*
 * Collects executed Commands so they can be undone together and their result URLs gathered. Remote
 * results, meaning those starting with two backslashes, are rewritten under the configured base
 * URL when isBaseUrl is set.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Commands {
	
	private List commands = new ArrayList();
	
	private String baseUrl;
	
	private String startpoint;
	
	private boolean isBaseUrl;
	
	public Commands(boolean isBaseUrl, String baseUrl,String startpoint) {
		this.baseUrl=baseUrl;
		this.startpoint=startpoint;
		this.isBaseUrl=isBaseUrl;
	}

	public void add(Command command) {
		commands.add(command);
	}
	
	/**
	 * Undoes commands in reverse order of addition. An exception from one command stops the loop
	 * and leaves the earlier-added commands as they are.
	 */
	public void unexecute() throws FileException {
		for(int i=commands.size()-1; i>=0; --i) {
			((Command)commands.get(i)).unexecute();
		}
	}
	
	/**
	 * Null commands are skipped, and so are commands whose getResultUrl returns null, so they add
	 * nothing to the list.
	 */
	public List getResultUrl() {
		List resultUrlList=new ArrayList();
		for(int i=0;i<commands.size();++i) {
			if(commands.get(i)!=null){
				String tempResultUrl=((Command)commands.get(i)).getResultUrl();
				if(tempResultUrl!=null) {
					resultUrlList.add(formResultUrlWithBaseUrl(tempResultUrl,baseUrl,isBaseUrl,startpoint));
				}
			}
		}
		return resultUrlList;
	}

	public boolean hasCreatedSubfolder() {
		boolean hasCreatedSubfolder = false;
		for(int i=0; i<commands.size(); ++i) {
			if(commands.get(i) == null){
				continue;
			}
			if(((Command)commands.get(i)).hasCreatedSubfolder()) {
				hasCreatedSubfolder = true;
				break;
			}
		}
		return hasCreatedSubfolder;
	}
	
	private String formResultUrlWithBaseUrl(String resultUrl, String baseUrl,boolean isBaseUrl,String startpoint) {
		if(isLocalFileSystem(resultUrl)||(!isBaseUrl)||StringUtils.isBlank(baseUrl)) {
			return resultUrl;
		}
		
		baseUrl=StringUtils.replace(baseUrl, "\\", "/");
		if(baseUrl.endsWith("/")) {
			baseUrl=StringUtils.removeEnd(baseUrl, "/");
		}

		resultUrl=StringUtils.replace(StringUtils.remove(resultUrl, startpoint), "\\", "/");
		StringBuffer retBuffer=null;
		
		if(resultUrl.startsWith("/")) {
			retBuffer=new StringBuffer(baseUrl).append(resultUrl);	
		}
		else {
			retBuffer=new StringBuffer(baseUrl).append("/").append(resultUrl);	
		}
		
		return retBuffer.toString();
	}
	
	/**
	 * Any path that does not start with two backslashes counts as local and is returned unchanged.
	 */
	private boolean isLocalFileSystem(String url) {
		return !url.startsWith("\\\\")?true:false;
	}
}
