/*
 * Supplies an OSGi HttpContext that admits every request, maps resource names to files on the
 * local file system and looks up MIME types by file extension in a "mimetype" resource bundle.
 * getResource refuses names that step back over an earlier path segment before it builds a file
 * URL.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.http.HttpContext;

/**
 * HttpContext for resources.
 */

public class CustomHttpContext implements HttpContext {
        
    public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        return true;
    }
    
    public URL getResource(String name) {
        URL url = null;
        if (name == null || climbsAboveBase(name)) {
            return null;
        }
        try {
            File file = new File(name);
            // A relative name resolves against the process working directory; a
            // MalformedURLException is printed and null is returned.
            url = file.toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Splits on both '/' and '\\' and returns true at the first ".." that follows a segment other
     * than "."; for example "img/../conf" is refused at its second segment, while "./img/a.png"
     * passes.
     */
    private static boolean climbsAboveBase(String name) {
        boolean named = false;
        StringTokenizer st = new StringTokenizer(name, "/\\");
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            if ("..".equals(segment)) {
                if (named) {
                    return true;
                }
            } else if (!".".equals(segment)) {
                named = true;
            }
        }
        return false;
    }
    
    public String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The key keeps its dot, so "index.html" is looked up as ".html"; a name with no dot, or a
        // key missing from the bundle, yields null.
        String ext = name.substring(dot, name.length());
        ResourceBundle bundle = ResourceBundle.getBundle("mimetype");
        String result = null;
        try {
            result = bundle.getString(ext);
        } catch (MissingResourceException e) {
        }   
        return result;
    }
    
}
