package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP entry of the SDK auth service: hands each request to the
 * {@link RequestProcessor} that {@link RequestProcessorFactory} maps to its path info
 * ("/Login", "/Logout", "/ForceLogout"). An unknown path is answered with 404.
 */
public class AuthServiceServlet extends HttpServlet {

    private static final long serialVersionUID = -3213337871734426925L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        RequestProcessor processor = null;
        // getPathInfo() is null when nothing follows the servlet path; that case skips the lookup
        // and is answered with 404.
        if (null != request.getPathInfo()) {
            processor = new RequestProcessorFactory().getRequestProcessor(request.getPathInfo());
        }
        if (null == processor) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Catches Throwable so that any failure in a processor is logged through this package's
        // SystemLog instead of escaping the servlet.
        try {
            processor.execute(request, response);
        } catch (Throwable t) {
            SystemLog.writeError(getClass().getName(), "doPost", String.valueOf(t));
            // The processor may already have written output, and sendError on a committed response
            // throws IllegalStateException.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
