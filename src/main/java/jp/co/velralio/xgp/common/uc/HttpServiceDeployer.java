/*
 * Publishes the servlets and virtual directories known to ServletContext on the OSGi HttpService
 * and withdraws them again. initialize must come first: it fetches the HttpService, creates the
 * shared CustomHttpContext and starts the list of aliases that the register methods fill and
 * unregister walks. unregister destroys servlets, unregisters every recorded alias and drops all
 * state, so initialize has to run again before the next registration.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

/**
 * HttpService deployer.
 */
public class HttpServiceDeployer {

    private static HttpService http;
    
    /**
     * Aliases registered so far, both servlet and resource; null before initialize and after
     * unregister.
     */
    private static List registeredServices;
    
    private static CustomHttpContext httpContext;
    
    private HttpServiceDeployer () {
        
    }
    
    /**
     * Initialize Service Instance and other settings.
     */
    public static void initialize(BundleContext context) {
        // A null context leaves the fields as they were; the service is looked up by its interface
        // name.
        if (context != null) {
            ServiceReference sr = context.getServiceReference("org.osgi.service.http.HttpService");
            http = (HttpService)context.getService(sr);
            httpContext = new CustomHttpContext();
            registeredServices = new ArrayList();
        }
    }
    
    public static void unregister() {
        if (registeredServices != null) {
            for (int i = 0; i < registeredServices.size(); i++) {
                String alias = (String)registeredServices.get(i);
                ServletContext context = ServletContext.getInstance();
                // destroy instance of servlet
                String servletKey = context.getServletName(alias);
                try {
                    // When the alias has a servlet name with a live instance, that servlet is
                    // destroyed before the alias is unregistered; otherwise only the alias is
                    // unregistered.
                    if (servletKey != null) {
                        HttpServlet servletInst = context.getServlet(servletKey);
                        if (servletInst != null) {
                            servletInst.destroy();
                            servletInst = null;
                        }
                    }
                    http.unregister (alias);
                } catch (Exception e) {
                    // A failure is printed and the loop moves on to the next alias.
                    e.printStackTrace();
                }
            }
            registeredServices.clear();
            // Setting the list to null makes a second call skip the loop.
            registeredServices = null;
        }
        http = null;
        httpContext = null;
    }
    
    /**
     * Register Servlets at OSGi's HttpService
     */
    public static void registerServlets() {
        ServletContext servletContext = ServletContext.getInstance();
        Map servletMap = servletContext.getServlets();
        Map servletMappings = servletContext.getServletsMapping();
        // Each mapping key is an alias and its value a servlet name; a mapping that names a
        // servlet missing from the servlet map is skipped.
        if (servletMap != null && servletMappings != null) {
            Set mapSet = servletMappings.keySet();
            Iterator iterator = mapSet.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String servletKey = (String)servletMappings.get(key);
                if (servletMap.containsKey(servletKey)) {
                    HttpServlet servlet = (HttpServlet)servletMap.get(servletKey);
                    try {
                        // Null init parameters and a null HttpContext make the HttpService use its
                        // default context for this servlet.
                        http.registerServlet(key, servlet, null, null);                
                        // An alias is recorded only after a successful registration, so one that
                        // failed with ServletException or NamespaceException is not unregistered
                        // later.
                        registeredServices.add(key);
                    } catch (ServletException e) {
                        e.printStackTrace();
                    } catch (NamespaceException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Register Resources.
     */
    public static void registerResources () {
        //custom http context
        Map virtualDirMap = ServletContext.getInstance().getVirtualDirectoriesMapping();
        if (virtualDirMap != null) {
            Set keys = virtualDirMap.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = (String)virtualDirMap.get(key);
                try {
                    // The HttpService answers requests under this alias by passing resource names
                    // built from the mapped value to CustomHttpContext.getResource, which reads
                    // them from the local file system.
                    http.registerResources(key, value, httpContext);
                    registeredServices.add(key);
                } catch (NamespaceException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
