/*
 * Decides whether the sender of an XML credentials document is an administrator. loadCredentials
 * finds the root tag. parseCredentials then reads the pull events into a map, decrypting an
 * RSA-protected common key and initialization vector and using them on userInfo values marked
 * encrypt. The map's authProfileId and credential drive loginWithCredentials, whose Subject and
 * the profile id go to isAdminBySubject. Failures become null or false instead of exceptions. The
 * instance methods share the configuration loaded once by the constructor.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatorInfo;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authorization.AccessController;
import jp.co.velralio.xgp.common.authorization.Effect;
import jp.co.velralio.xgp.common.authorization.impl.ObjectRoleAccessController;
import jp.co.velralio.xgp.common.authorization.impl.ObjectRoleAdmin;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.authentication.AuthManager;
import jp.co.velralio.xgp.sdip.authentication.AuthParameter;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

final class AuthHelper {

	/*
	 * Define
	 */
	private GlobalConfiguration globalConfig;

	/*
	 * Constructor
	 */
	public AuthHelper() {
		try {
			// If this throws, globalConfig stays null and is still handed to ObjectRoleAdmin
			// later, where any exception is caught and reported as false.
			globalConfig = GlobalConfigurationFactory.getInstance();
		} catch (Exception e) {
			globalConfig = null;
		}
	}

	/*
	 * Parse Credentials
	 */
	@SuppressWarnings({"unchecked", "deprecation"})
	public final Map loadCredentials(String xml, String rootTag) {
		Map map = null;
		XmlPullParser xpp = null;
		Reader reader = null;

		try {
			xpp = new KXmlParser();
			reader = new StringReader(xml);
			xpp.setInput(reader);
	
			int eventType = xpp.getEventType();
			// Skips events until the first start tag matching rootTag, ignoring case; if none
			// appears, map stays null.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xpp.getName();
					if (tag.equalsIgnoreCase(rootTag)) {
						map = parseCredentials(xpp, rootTag);
						break;
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// A null xml makes the StringReader constructor throw, which also lands here and
			// yields null.
			map = null;
		} finally {
			if (null != xpp) {
				// Cleanup errors are swallowed so they cannot replace the computed result.
				try{ xpp.setInput(null); }catch(Exception e){}
			}
			if (null != reader) {
				try{ reader.close(); }catch(Exception e){}
			}
		}

		return map;
	}

	/**
	 * Parsing starts at the event after the rootTag start tag and stops at its end tag. Each key
	 * start tag resets keyValue, and text inside either section is appended to it. A key typed map
	 * stores a new child map under its id, pushes the parent and makes the child current, so a key
	 * "credential" holding a key "user" with text "a" yields {credential={user=a}}. The result is
	 * null on any exception or when no userInfo end tag was reached.
	 */
	@SuppressWarnings("unchecked")
	private Map parseCredentials(XmlPullParser xpp, String rootTag) {

		Stack stack = new Stack();
		Map map = new HashMap();;
		boolean validUserInfo = false;

		try {
			String commonKey = null;
			String initVec = null;
			String key = null;
			String keyValue = null;
			boolean encrypt = false;
			boolean inUserInfo = false;
			boolean inKeyForCommunication = false;

			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// For TEXT events getName returns null, but tagName is only dereferenced in the
				// tag branches.
				String tagName = xpp.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equalsIgnoreCase("commonKeyForCommunicationData")) {
						inUserInfo = false;
						inKeyForCommunication = true;
					} else if (tagName.equalsIgnoreCase("userInfo")) {
						inUserInfo = true;
						inKeyForCommunication = false;
					} else if (tagName.equalsIgnoreCase("key")) {
						keyValue = "";
						key = xpp.getAttributeValue (null, "id");
						if (inUserInfo) {
							String strValue = xpp.getAttributeValue(null, "encrypt");
							if (null == strValue) {
								strValue = "false";
							} 
							encrypt = Boolean.valueOf(strValue.trim()).booleanValue ();

							String typeName = xpp.getAttributeValue(null, "type");
	
							if( "map".equalsIgnoreCase(typeName) ) {
								Map tmpMap = new HashMap();
								map.put(key, tmpMap);
								stack.push(map);
								map = tmpMap;
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Stopping at the closing rootTag leaves a caller's parser just past the
					// credentials element.
					if (tagName.equalsIgnoreCase(rootTag)) {
						break;
					} else {
						if (inKeyForCommunication) {
							if (tagName.equalsIgnoreCase ("commonKeyForCommunicationData")) {
								inKeyForCommunication = false;
							} else if (tagName.equalsIgnoreCase("key") && (null != key)) {
								if (key.equalsIgnoreCase("commonKey")) {
									// Decrypts on the end tag, once all of the key's text has been
									// collected. This section must close before encrypted userInfo
									// values end, since those use whatever commonKey and initVec
									// hold then.
									commonKey = decryptRsaValue(keyValue);
								} else if (key.equalsIgnoreCase("initializeVector")) {
									initVec = decryptRsaValue(keyValue);
								}
							}
						} else if (inUserInfo) {
							if (tagName.equalsIgnoreCase("userInfo")) {
								validUserInfo = true;
								inUserInfo = false;
							} else if (tagName.equalsIgnoreCase("key")) {
								if (null == key) {
									// A null key means an inner key already stored its value and
									// cleared key, so this end tag closes a map-typed key and
									// restores the parent map.
									map = (HashMap)stack.pop();
								} else {
									if (encrypt) {
										// encrypt still holds the flag read at the most recent
										// userInfo key start tag.
										keyValue = decryptCommonKeyValue(commonKey, initVec, keyValue);
									}
									map.put (key, keyValue);
									key = null;
								}
							}
						}
					}
				} else if( (eventType == XmlPullParser.TEXT) && (inUserInfo || inKeyForCommunication)) {
					// Each text piece is trimmed before appending, so the pieces "a " and " b"
					// combine to "ab".
					keyValue = new StringBuffer().append(keyValue).append(xpp.getText().trim()).toString();
				}

				// next
				eventType = xpp.next();
			}
		} catch(Exception e) {
			return null;
		}

		if (validUserInfo) {
			return map;
		}
		return null;
	}

	private static String decryptRsaValue(String value) {
		try {
			// On failure the error is logged and an empty string is returned, so parsing continues
			// with an empty value.
			return CryptUtil.decryptString(CryptUtil.toByteArray(value));
		} catch (Exception e){
			System.out.println("[DEBUG] [Auth(pal-dev)] [decryptoRSAValue()] Failed to CryptUtil.decryptString()");
		}
		return "";
	}

	private static String decryptCommonKeyValue(String commonKey, String initVec, String value) {
		String result = null;
		try{
			result = CryptUtilWrapper.decryptByCommonKey(commonKey, initVec, value);
		} catch (Exception e){
			System.out.println("[DEBUG] [Auth(pal-dev)] [decryptoValue()] Failed to CryptUtilWrapper.decryptByCommonKey()");
			// An empty string replaces the value on failure, matching decryptRsaValue.
			result = "";
		}
		return result;
	}

	/*
	 * Other utility methods
	 */
	@SuppressWarnings("unchecked")
	public static String getAuthProfileId(Map map) {
		// Throws NullPointerException on a null map, which the isAdmin callers catch.
		return (String) map.get("authProfileId");
	}

	@SuppressWarnings("unchecked")
	public static Subject loginWithCredentials(Map map) {
		Subject subject = null;
		try {
			String authProfileId = null;
			Map credential = null;
			if (null != map) {
				authProfileId = (String) map.get("authProfileId");
				credential = (Map)map.get("credential");
			}

			AuthenticatorInfo authInfo = new AuthenticatorInfo();
			authInfo.setProfileID(authProfileId);
			DefaultAuthenticator authenticator = new DefaultAuthenticator();
			// With a null map, both the profile id and the credential passed to login are null.
			// Any exception yields a null Subject.
			AuthManager authManager = (AuthManager)InstanceProvider.getInstance("AuthManager");

			// authenticate
			subject = authManager.login(new AuthParameter(authProfileId, new Object(), ""), credential);

		} catch (Exception e) {
			subject = null;
		}
		return subject;
	}

	/*
	 * Admin auth methods
	 */
	public final boolean isAdminByName(String xml, String rootTag) {
		// A null or empty root tag falls back to "cred".
		if (null == rootTag || 0 == rootTag.length()) {
			rootTag = "cred";
		}
		boolean result;
		try {
			// A null map from loadCredentials makes getAuthProfileId throw, and the catch turns
			// that into false.
			Map map = loadCredentials(xml, rootTag);
			String profileId = getAuthProfileId(map);
			Subject subject = loginWithCredentials(map);
			result = isAdminBySubject(profileId, subject);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public final boolean isAdminFromXml(XmlPullParser xpp, String rootTag) {
		if (null == rootTag) {
			rootTag = "cred";
		} else if( 0 == rootTag.length()) {
			rootTag = "cred";
		}
		boolean result;
		try {
			// parseCredentials first advances with next(), so xpp should sit on the rootTag start
			// tag when this is called.
			Map map = parseCredentials(xpp, rootTag);
			String profileId = getAuthProfileId(map);
			Subject subject = loginWithCredentials(map);
			result = isAdminBySubject(profileId, subject);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only for an existing subject whose profile's first auth type is "builtin", or
	 * when the access controller gives a PERMIT decision for "manage" on "administrator" for the
	 * subject's directory principals. An unknown profile or any lookup error gives false.
	 */
	public final boolean isAdminBySubject(String profileId, Subject subject) {
		Effect effect = null;

		try{
	        // access controller
	        ObjectRoleAdmin roleAdmin = new ObjectRoleAdmin(globalConfig);
	        AccessController accessController = new ObjectRoleAccessController(roleAdmin);
	        // profile manager
	        ProfileManager profileManager = ProfileManager.INSTANCE;
	        Profile profile = profileManager.getProfile(profileId);
	        // auth type list
	        String[] authTypes = profile.getAuthTypes();
	        if (null == authTypes || authTypes.length < 1) {
	        	return false;
	        }
	        // no authenticated subject
	        if (null == subject) {
	            return false;
	        }
	        // builtin admin
	        if (authTypes[0].equals("builtin")) {
	            return true;
	        }
	        // administrator role
	        String authType = authTypes[0];
	        DirectoryTool directoryTool = null;
	        try {
	            // The finally block terminates the directory tool even when the principal lookup
	            // or access check throws.
	            DirectoryToolkit directoryToolkit = (DirectoryToolkit)InstanceProvider.getInstance("DefaultDirectoryToolkit");
	            directoryTool = directoryToolkit.getDirectoryTool(subject, authType, profileId);
	            effect = accessController.isAllowed("administrator", directoryTool.getBelongingPrincipals(subject), "manage");
	        } finally {
	            if (null != directoryTool) {
	                directoryTool.terminate ();
	            }
	        }
	        // Any decision other than PERMIT is cleared here, so only PERMIT reaches the true
	        // return.
	        if ((null != effect) && !effect.getDecision().equals("PERMIT")) {
	            effect = null;
	        }
         } catch( Exception e ) {
             effect = null;
         }
         
         if (null == effect) {
             return false;
         }
		return true;
	}



}
