/*
 * Reads webapps/web.xml under the install path once and keeps three lookups: servlet name to an
 * instantiated HttpServlet, URL pattern to servlet name, and URL pattern to local directory path.
 * getInstance builds the single instance lazily under the class lock. If the file cannot be read
 * or parsed, all three maps are empty rather than null. The getters return the maps themselves.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ServletContext {

    private Map servlets = null;

    private Map servletsMapping = null;

    private Map vdirsMapping = null;

    private static ServletContext context = null;

    private ServletContext() {
    	// A trailing slash is added so the path joins cleanly, e.g. "/opt/x" becomes
    	// "/opt/x/webapps/web.xml".
    	String installPath = System.getProperty("xgp.installPath");
    	if (installPath != null && !installPath.endsWith("/")) {
    		installPath = installPath + "/";
    	}
    	Element element = getRootElement(installPath + "webapps/web.xml");
    	// The element is null when getRootElement caught a read or parse error.
    	if (element != null) {
	        servlets = loadServlets(element);
	        servletsMapping = loadServletsMapping(element);
	        vdirsMapping = loadVirtualDirectoriesMapping(element);
    	} else {
    		servlets = new HashMap(0);
    		servletsMapping = new HashMap(0);
    		vdirsMapping = new HashMap(0);
    	}
    }

    /**
     * Synchronized so that concurrent first calls construct and parse the file only once.
     */
    public synchronized static ServletContext getInstance() {
        if (context == null) {
            context = new ServletContext();
        }

        return context;
    }

    public Map getServlets() {
        return servlets;
    }

    public HttpServlet getServlet(String servletName) {
        // Returns null for an unknown name, including a servlet whose class failed to load.
        return (HttpServlet) servlets.get(servletName);
    }

    /**
     * Read and parse errors are printed and swallowed, and the result is null; the parser is
     * destroyed in the finally block on both paths.
     */
    private Element getRootElement(String filename) {
    	XmlParserWrapper parser = null;
    	Element element = null;
    	try {
    	parser = new XmlParserWrapper(filename);
    	element = parser.readElement();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    	} finally {
    		if (parser != null) {
    			parser.destroy();
    		}
    	}
    	return element;
    }

    private Map loadServlets(Element root) {
        Element[] servletElements = XmlParserWrapper.getChildElements(root, "servlet");
        int len = servletElements.length;
        Map servlets = new HashMap(len);

        // A repeated servlet-name overwrites the earlier entry.
        for (int i = 0; i < len; i++) {
            Element elem1, elem2;
            elem1 = XmlParserWrapper.findChildElement(servletElements[i], "servlet-name");
            elem2 = XmlParserWrapper.findChildElement(servletElements[i], "servlet-class");
            String servletName = XmlParserWrapper.getText(elem1);
            String servletClass = XmlParserWrapper.getText(elem2);

            HttpServlet servlet = null;
            try {
                servlet = newServletInstance(servletClass);
            } catch (InstantiationException e) {
                e.printStackTrace();
                // A class that cannot be found or instantiated is skipped, so that name has no
                // entry in the map.
                continue;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            servlets.put(servletName, servlet);
        }

        return servlets;
    }

    /**
     * サーブレットクラスのインスタンス生成を行う。
     * @param servletClass  インスタンス化するクラス
     * @return インスタンス化されたクラス
     */
    private HttpServlet newServletInstance(String servletClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class c = null;
        // The class needs an accessible no-argument constructor. The cast needs an HttpServlet
        // subclass, and a ClassCastException is not caught by the caller.
        c = Class.forName(servletClass);
        return (HttpServlet)c.newInstance();
    }

    public Map getServletsMapping() {
        return servletsMapping;
    }

    public String getServletName(String urlPattern) {
        return (String) servletsMapping.get(urlPattern);
    }

    private Map loadServletsMapping(Element root) {
        Element[] servletMappingElements = XmlParserWrapper.getChildElements(root, "servlet-mapping");
        int len = servletMappingElements.length;
        Map servletsMapping = new HashMap(len);

        for (int i = 0; i < len; i++) {
            Element elem1, elem2;
            elem1 = XmlParserWrapper.findChildElement(servletMappingElements[i], "servlet-name");
            elem2 = XmlParserWrapper.findChildElement(servletMappingElements[i], "url-pattern");
            String servletName = XmlParserWrapper.getText(elem1);
            String urlPattern = XmlParserWrapper.getText(elem2);

            // Keyed by url-pattern, so a repeated pattern keeps the last servlet-name.
            servletsMapping.put(urlPattern, servletName);
        }

        return servletsMapping;
    }

    public Map getVirtualDirectoriesMapping() {
        return vdirsMapping;
    }

    private Map loadVirtualDirectoriesMapping(Element root) {
        Element[] vdirElements = XmlParserWrapper.getChildElements(root,
                "virtual-directory-mapping");
        int len = vdirElements.length;
        Map vdirsMapping = new HashMap(len);

        for (int i = 0; i < len; i++) {
            Element elem1, elem2;
            elem1 = XmlParserWrapper.findChildElement(vdirElements[i], "local-path");
            elem2 = XmlParserWrapper.findChildElement(vdirElements[i], "url-pattern");
            String localPath = XmlParserWrapper.getText(elem1);
            String urlPattern = XmlParserWrapper.getText(elem2);
            // Resolves the optional basePath attribute of local-path into a directory prefix, or
            // "" when the attribute is absent.
            String basePath = getBasePath(XmlParserWrapper.getAttrValue(elem1, "basePath"));

            // Example: basePath="dataPath" with xgp.dataPath "/data" and local-path "/img" gives
            // "/data/" + "img", which is "/data/img".
            if (basePath.equals("")) {
            	/* basePath属性値がない場合は、xgp.installPath及びxgp.dataPathとは無関係のパスとして設定する。 */
                vdirsMapping.put(urlPattern, localPath);
            } else if (localPath.startsWith("/")) {
            	/* basePath属性値があり、かつ、ローカルパスの始めが「/」の場合は、先頭の「/」を取り除いて設定する。 */
                vdirsMapping.put(urlPattern, basePath + localPath.substring(1));
            } else {
            	/* basePath属性値があり、かつ、ローカルパスの始めが「/」でない場合、ローカルパスをそのまま設定する。 */
                vdirsMapping.put(urlPattern, basePath + localPath);
            }
        }

        return vdirsMapping;
    }

	private String getBasePath(String type) {
		// "" means there is no base, and the caller then stores local-path unchanged.
		String basePath = "";

		if (type != null) {
			if (type.equals("installPath"))
				basePath = System.getProperty("xgp.installPath");
			else if (type.equals("dataPath"))
				basePath = System.getProperty("xgp.dataPath");

			// Ensures the prefix ends with "/". An attribute value other than installPath or
			// dataPath leaves "" here, which becomes "/".
			if (!basePath.endsWith("/"))
				basePath = basePath + "/";
		}

		return basePath;
	}
}
