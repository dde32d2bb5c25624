/*
 * Builds a map from screen id to display name by reading each screen element of a screen-index XML
 * file at construction. An element without an id is skipped, and one without a name attribute maps
 * its id to itself. I/O and parse errors are printed and swallowed, keeping whatever was read
 * before the failure. The parser is destroyed in every case, and the lookup methods answer only
 * from the map.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectScreenResolver implements Serializable {
	private static final long serialVersionUID = 7794316503786204135L;

	private static final String SCREEN_ELEMENT = "screen";

    private static final String ID_ATTRIBUTE = "id";
    
    private static final String NAME_ATTRIBUTE = "name";

	public static final String SCREEN_AUTHENTICATION = "Authentication";
	
	public static final String SCREEN_METADATA = "Metadata";

	public static final String SCREEN_SERVICE_HOME = "ServiceHome";
	
    public static final String SCREEN_SERVICE_DETAIL = "ServiceDetail";

	public static final String SCREEN_SERVICE = "Service";
	
	public static final String SCREEN_SERVICE_OPTION = "ServiceOption";
	
	public static final String SCREEN_CONFIGURATION = "Configuration";

    /**
     * Filled only during construction, and a repeated id overwrites the earlier name.
     */
    private Map _screenId2Name = new HashMap();

    public ProjectScreenResolver(String screenSettingFilePath) {
    	loadScreens( screenSettingFilePath );
    }

    private void loadScreens(String filePath) {
    	KPullParserWrapper parser = null;
        try {
            parser = new KPullParserWrapper( filePath );
            // Each pass handles one screen element, and the loop ends when findParser reports no
            // further one.
            while (parser.findParser(SCREEN_ELEMENT)) {
            	Element elm = parser.parseElement();
            	Map attrs = KDomUtil.getAllAttrubtes( elm );
            	String screenId = ( String ) attrs.get( ID_ATTRIBUTE );
            	if ( screenId != null ) {
            		String screenName = null;
            		if ( attrs.containsKey( NAME_ATTRIBUTE )) {
            			screenName = ( String ) attrs.get( NAME_ATTRIBUTE );
            		} else {
            			// Falling back to the id means a screen with an id always gets a name
            			// entry.
            			screenName = screenId;
            		}
            		_screenId2Name.put( screenId, screenName );
            	}
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        } finally {
	        if (parser != null) {
	        	parser.destroy();
	        }  	
        }
    }

    public Set getScreenIds() {
    	// The returned set is the map's own key view, so removing from it removes the screen from
    	// this resolver.
    	return _screenId2Name.keySet();
    }
    
    public String getScreenName( String screenId ) {
    	return ( String ) _screenId2Name.get( screenId );
    }
    
    public boolean hasScreen( String screenId ) {
    	boolean ret = false;
    	// A null id is rejected before the lookup, and an id stored with a null name also counts
    	// as absent.
    	if ( screenId != null && _screenId2Name.get( screenId ) != null ) {
    		ret = true;
    	}
    	return ret;
    }
}
