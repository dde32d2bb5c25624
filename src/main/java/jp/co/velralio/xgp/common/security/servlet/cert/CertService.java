/*
 * Routes each POST by the prefix of its path info to the certificate, file or CSR handlers, and
 * builds the certificate listing itself as streamed XML once the request body passes an admin
 * check. A GET only returns a fixed HTML page saying the service is alive. An
 * AccessControlException that reaches the dispatch becomes a 403, and a path matching no prefix
 * gets a 400. hasAdminPrivilege and loginSubject wrap the base servlet's checks so that a failure
 * yields false or null instead of an exception.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.pal.XGPServlet;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

public class CertService extends XGPServlet {
	private static final long serialVersionUID = -4070666086873526271L;
	
	/** 
	 * {@inheritDoc}
	 */
    protected void doPostEx(HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException {
    	
    	// Set before any call to getWriter, because the servlet API applies the charset only to
    	// writers obtained after it is set.
    	response.setContentType( "application/xml; charset=UTF-8" );

		// The branches test with startsWith and in order, so a path such as "/list_certs" also
		// takes the first branch.
		String pathInfo = request.getPathInfo();
		
		try{
			if( pathInfo.startsWith("/list_cert") ){
				// 全証明書一覧を取得する
				boolean isAdmin = false;
				{
					// readRequestBody closes the input stream, so the body can be read only once,
					// here. Any failure inside the admin check counts as "not admin".
					String body_S = XmlUtil2.readRequestBody(request);
					isAdmin = hasAdminPrivilege(body_S);
				}

				// Nothing has been written yet when the exception for a non-admin is thrown, so
				// the catch below can still send a clean 403.
				if( isAdmin ){
					PrintWriter out = response.getWriter();
					// The header and date format are written before the keystore is read. A later
					// keystore failure therefore still yields a closed document whose result is
					// FAIL.
					out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
					out.print("<response>\r\n");
					
					StringBuffer responseData_S = new StringBuffer();
					// Upper-cased, so the default "MM/dd/yyyy" is sent as "MM/DD/YYYY".
					responseData_S.append("<datefmt>").append(XmlUtil2.getDateFormat().toUpperCase()).append("</datefmt>");
					
					out.print(responseData_S.toString());
					
					// The one buffer is cleared and reused for each fragment, so nothing already
					// printed is sent twice.
					responseData_S.setLength(0);
					responseData_S.append("<certs>");
					out.print(responseData_S.toString());

					boolean executeResult_B = true;
					try{
						// Each entry is cast to a String array read as alias, issuer, subject and
						// expiry, in that order. Each value is escaped without first trying to
						// unescape it.
						List certProps_L = KeyStoreWrapper.getCertificateProps();
	
						for( Iterator it = certProps_L.iterator(); it.hasNext(); ){
							String[] certProps_as = (String[])it.next();
	
							responseData_S.setLength(0);
							responseData_S.append("<cert>");
							responseData_S.append("<alias>").append(XmlUtil2.escapeXml(certProps_as[0], false)).append("</alias>");
							responseData_S.append("<issuer>").append(XmlUtil2.escapeXml(certProps_as[1], false)).append("</issuer>");
							responseData_S.append("<subject>").append(XmlUtil2.escapeXml(certProps_as[2], false)).append("</subject>");
							responseData_S.append("<expire>").append(XmlUtil2.escapeXml(certProps_as[3], false)).append("</expire>");
							responseData_S.append("</cert>\r\n");

							out.print(responseData_S.toString());
						}
					}catch( Exception ex ){
						// Certificates printed before the failure stay in the output. Only the
						// result element reports the error.
						executeResult_B = false;
					}
					
					out.print("</certs>");

					responseData_S.setLength(0);
					responseData_S.append("<result>").append(executeResult_B ? "OK" : "FAIL").append("</result>\r\n");
					out.print(responseData_S.toString());

					out.print("</response>\r\n");
				}else{
					throw new AccessControlException("privilege violation for listing certs");
				}
			}else if( pathInfo.startsWith("/import_cert") ){
				// 証明書のインポートを行う
				CertHandler.uploadCert(this, request, response);
			}else if( pathInfo.startsWith("/delete_cert") ){
				// 証明書の削除を行う
				CertHandler.deleteCerts(this, request, response);
			}else if( pathInfo.startsWith("/list_file") ){
				// ファイルの一覧を取得する
				FileHandler.listFiles(this, request, response);
			}else if( pathInfo.startsWith("/import_file") ){
				// ファイルのアップロードを行う
				FileHandler.uploadFile(this, request, response);
			}else if( pathInfo.startsWith("/delete_file") ){
				// ファイルの削除を行う
				FileHandler.deleteFiles(this, request, response);
			}else if( pathInfo.startsWith("/list_csr") ){
				// CSRの一覧を取得する
				CsrHandler.listCsr(request, response);
			}else if( pathInfo.startsWith("/list_interca") ){
				// 中間CAの一覧を取得する
				CsrHandler.listInterCa(request, response);
			}else if( pathInfo.startsWith("/import_csr") ){
				// CSRをインポートする
				CsrHandler.importCsr(request, response);
			}else if( pathInfo.startsWith("/delete_csr") ){
				// csr削除処理を行う
				CsrHandler.deleteCsr(request, response);
			}
			else if( pathInfo.startsWith("/create_csr") ){
				// CSR作成処理を行う
				CsrHandler.createCsr(request, response);
			}
			else if( pathInfo.startsWith("/select_csr") ){
				// CSR選択処理を行う
				CsrHandler.selectCsr(request, response);
			}
			else{
				// Reached only when no known prefix matches.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		}catch( AccessControlException ex ){
			// Covers the listing's own privilege exception and any AccessControlException that a
			// handler lets through.
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
    }

    
	/*
	 * 管理者権限を確認する (例外発生時は false)
	 */
	final boolean hasAdminPrivilege(String requestBody) {
		try{
			return super.isAdmin(requestBody);
		}catch( Exception ex ){}
		
		return false;
	}

	
	/*
	 * ログインして Subject を取得する (例外発生時は null)
	 */
	final Subject loginSubject(String requestBody) {
		try{
			return super.login(requestBody);
		}catch( Exception ex ){}
		
		return null;
	}


	/** 
	 * {@inheritDoc}
	 */
	protected void doGetEx(HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException {
		// Static page for GET; it reads nothing from the request.
		response.setContentType( "text/html; charset=UTF-8" );
		PrintWriter out = response.getWriter();
		
		out.println("<HTML>");
		out.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<TITLE>Cert Web Service</TITLE>");
		out.println("</HEAD>");
		out.println("<BODY>");
		out.println("The Cert Web Service is alive.");
		out.println("</BODY>");
		out.println("</HTML>");
	}
    
}
