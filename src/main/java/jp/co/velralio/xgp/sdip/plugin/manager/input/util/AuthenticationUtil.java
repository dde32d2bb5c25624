/*
 * Holds a JAAS Subject passed in at construction and uses it in two ways: it serializes the
 * Subject to a file named "subject.obj" through SubjectAgent and FileDisposal, and it reads the
 * user name and the joined principal names into a map. initialize must run before
 * writeSubjectintoFile, because the file path is built from the folder that initialize stores.
 * Until then, subjectFolder is null and the path starts with "null". Failures are rethrown as
 * PluginManagerException of type FATAL_ERROR. A null subject does not throw: it gives an empty
 * path or an empty map.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input.util;

import java.io.File;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;

public class AuthenticationUtil{
	/**
	 * May be null; both public methods check it before use.
	 */
	private Subject subject = null;
	/**
	 * Set only by initialize; writeSubjectintoFile joins it with the file name.
	 */
	private String subjectFolder = null;
	public AuthenticationUtil(Subject i_subject){
		this.subject = i_subject;
		
	}
	
	/**
	 * Initialize Authentication Util
	 * 
	 * Set subjectFolder
	 * 
	 * @param i_folder Subject Object File position folder path
	 * @throws PluginManagerException Authentication Info file loading error
	 */
	public void initialize(String i_folder) throws PluginManagerException{
		// Starts true so that an existing folder passes the check below; only a mkdirs call that
		// returns false makes it false.
		boolean b_ret = true;
		try{
			this.subjectFolder = i_folder;
			File f = new File(this.subjectFolder);
			boolean isExist = f.exists();
			if (!isExist){
				// mkdirs also creates any missing parent folders and returns false when creation
				// fails.
				b_ret = f.mkdirs();
			}
		}catch(Exception subjectExceprion){
			String msg="subjectFolder.mkdirs\u3000or subjectFolder.exists() exception="+subjectExceprion.getMessage()+"   in AuthenticationUtil.initialize()";
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 52000010, 0);
		}
		// Checked outside the try so this exception keeps its own message instead of going through
		// the catch above.
		if (!b_ret){
			String msg = "subjectFolder.mkdirs()=false in AuthenticationUtil initialize()";
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 52000010, 0);
		}
	}
	
	/**
	 * Subject object write it into file.
	 * @return the path of the written file, or empty if there is no subject
	 * @throws PluginManagerException
	 */
	public String writeSubjectintoFile() throws PluginManagerException {
		String subject_Path = "";
		// The empty string tells the caller that no subject file exists; nothing is written.
		if (subject == null) {
			return subject_Path;
		}
		try {
			SubjectAgent subjectAgent = SubjectAgent.createObject(subject);		
			// The name is fixed, so repeated calls with the same folder overwrite the same file.
			subject_Path = this.subjectFolder + File.separator  + "subject.obj";
			FileDisposal fileDisposal=new FileDisposal();
			// A null agent is only logged at info level and is still passed to writeObjectToFile.
			if (subjectAgent==null){
				SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID, "AuthenticationUtil.java", "writeSubjectintoFile()", 0, 0, "SubjectAgent.createObject(i_Subject) return is null");
			}
		    fileDisposal.writeObjectToFile(subjectAgent, subject_Path);			
		}catch(Exception e) {
			String msg="SubjectAgent.createObject(subject)\u3000or this.writeObjectToFile exception="+e.getMessage();
			e.printStackTrace();
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 52000010, 0);
        }		
		return subject_Path;
	}
	
	/**
	 * get info about uesrName and userPrincipal from subject
	 * @return
	 * 	    Map(2) put into two info,the keys are"userName" and "userPrincipal";
	 * 	    empty if there is no subject
	 * @throws PluginManagerException
	 */
	public Map getUserInfoFromSubject() throws PluginManagerException {
		Map userInfoMap=new HashMap(2);
		String userName = "";
		String userPrincipal="";
		// A null subject returns a map with no keys at all, while a null authInfo below still
		// stores both keys with empty values.
		if (subject == null) {
			String msg="subject is null do nothing";
			SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID, "AuthenticationUtil.java", "getUserInfoFromSubject()", 0, 0, msg);		
		}else{
			
			
			AuthenticatedInfo authInfo = null;
			try {
				authInfo = AuthenticatedInfo.retrieveInstance(subject);
			} catch (Exception i_e) {
				i_e.printStackTrace();
				String msg = "AuthenticatedInfo.retrieveInstance(subject) exception=" + i_e.getMessage()+"\t set userName as empty";
				throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 52000010, 0);
			}
			// A null result is logged as an error, and both map entries fall back to "".
			if (null==authInfo){
				String msg = "AuthenticatedInfo.retrieveInstance(subject) return is null"+",set userName and userPrincipal as empty";
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "AuthenticationUtil.java", "getUserInfoFromSubject()", 52000010, 0,msg);
			}else{
				try {
					userName = authInfo.getUserName();
					String userPrincipalAll="";
					// The user name comes from AuthenticatedInfo, but the principal names are read
					// straight from the Subject's own principal set.
					Set prinSet = subject.getPrincipals();
					Iterator i = prinSet.iterator();
					while(i.hasNext()){
						Principal p = (Principal) i.next();
						String pTmp = p.getName();
						// This compares references: userPrincipalAll still holds the "" literal
						// only before the first principal, so the first name is taken as is and
						// later ones are appended after "|". For example, principals named a and
						// b, in iterator order, give "a|b".
						if (userPrincipalAll == ""){
							userPrincipalAll = pTmp;						
						}else{
							userPrincipalAll  = userPrincipalAll + "|" + pTmp;
						}
					}
					userPrincipal=userPrincipalAll;
					if (SystemLog.isDebugEnabled()){
						String msg = "userName=" + userName+"\tuse Principal.getName() userprincipal="+userPrincipal+"\r\n****************";
						SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID, "AuthenticationUtil.java", "getUserInfoFromSubject()", 0, 0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String msg = "Subject.getPrincipals() or Principals.toString or principal.getName() exception=" + e.getMessage();
					throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 52000010, 0);
				}
			}			
			// Null values are replaced so the map never holds null under either key.
			if (userName == null){ userName = "";}
			userInfoMap.put("userName", userName);
			if (userPrincipal == null){ userPrincipal = "";}
			userInfoMap.put("userPrincipal", userPrincipal);
		}
		return userInfoMap;
	}
		
}
