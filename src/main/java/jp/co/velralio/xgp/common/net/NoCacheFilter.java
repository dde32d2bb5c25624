package jp.co.velralio.xgp.common.net;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * キャッシュ制御用のフィルタクラス<br>
 */
public class NoCacheFilter implements Filter {

	public void destroy() {
		// 何もしない。
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		Boolean isIE = false;
		
		String userAgent = ((HttpServletRequest)request).getHeader("User-Agent");
		if ( null != userAgent ) {
			isIE = userAgent.contains("MSIE 8.0") || userAgent.contains("MSIE 7.0");
			
			// Both parts are required: "MSIE 7.0; Trident/4.0" counts, while plain "MSIE 7.0" does
			// not.
			if ( isIE && userAgent.contains("Trident/4.0") ) {
				isIE = true;
			} else {
				isIE =false;
			}
		}
		HttpServletResponse res = (HttpServletResponse)response;
		if (isIE) {
			res.setHeader("Pragma","public");
			res.setHeader("Cache-Control","no-store");
		} else {
			res.setHeader("Pragma", "no-cache"); 
			res.setHeader("Cache-Control", "must-revalidate,no-cache,no-store"); 
		}
		res.setDateHeader("Expires", 0);
		
		chain.doFilter(request, response);
	}

	public void init(FilterConfig arg0) throws ServletException {
		// 何もしない。
	}

}
