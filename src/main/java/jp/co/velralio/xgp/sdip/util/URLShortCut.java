package jp.co.velralio.xgp.sdip.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * URL shortcut file utility.
 */
public class URLShortCut {

	/**
	 * Rewrites all URL shortcut files using the SSL setting of the
	 * global configuration.
	 */
	public static void update() {
		// If the configuration cannot be read, the scheme falls back to HTTP.
		update( isSslEnabled() );
	}

	/**
	 * Rewrites the URL shortcut files named by the system properties
	 * xgp.sslShortCut1, xgp.sslShortCut2, ... so that their URLs use the
	 * given scheme and the configured web port.
	 * 
	 * @param useSecureScheme
	 *            true for HTTPS, false for HTTP
	 */
	public static void update( boolean useSecureScheme ){
		try{
			String scheme;
			int port;
			if( useSecureScheme ){
				scheme = "https";
				// A missing or non-numeric port property ends the whole update silently, before
				// any file is changed.
				port = Integer.parseInt( System
						.getProperty( "xgp.webSSLPort" ).trim() );
			}
			else{
				scheme = "http";
				port = Integer.parseInt( System.getProperty( "xgp.webPort" )
						.trim() );
			}

			// The numbering has to have no gaps. The first missing index stops the loop, so later
			// files are never read.
			for( int i = 1;; i++ ){
				String t = new StringBuffer().append( "xgp.sslShortCut" ).append(
						i ).toString();
				String fname = System.getProperty( t, null );
				if( null == fname ){
					break;
				}
				
				File file = new File( fname );
				if( !file.exists() ){
					continue;
				}

				BufferedReader inFile = null;
				BufferedWriter outFile = null;

				try{
					inFile = new BufferedReader( new FileReader( file ) );
					StringBuffer sb = new StringBuffer();
					String line;

					while( null != ( line = inFile.readLine() ) ){
						String key = "";
						String baseUrl = null;

						// Only lines with a BASEURL= or URL= prefix are rewritten. Every line is
						// ended with CRLF, whatever line ending the file had before.
						if( line.startsWith( "BASEURL=" ) ){
							baseUrl = line.substring( 8 );
							key = "BASEURL=";
						}

						if( line.startsWith( "URL=" ) ){
							baseUrl = line.substring( 4 );
							key = "URL=";
						}

						if( null != baseUrl ){
							URL url = new URL( baseUrl );
							// keep host and path, replace scheme and port
							baseUrl = new URL(scheme, url.getHost(), port, url.getPath()).toExternalForm();

							// The URL constructor with a path drops the query, so the query is
							// added back here. Any fragment is dropped.
							String qr = url.getQuery();

							if ( null != qr && 0 != qr.length() ) {
								baseUrl = baseUrl + "?" + qr;
							}
							line = baseUrl;
						}
						sb.append( key ).append( line ).append( "\r\n" );
					}
					inFile.close();
					inFile = null;

					// The file is deleted before it is written again. If the write fails after
					// this, the file is left empty or missing.
					file.delete();
					outFile = new BufferedWriter( new FileWriter( file ) );
					outFile.write( sb.toString() );
					
				} catch( Exception e ){
					if( null != inFile ){
						try{
							inFile.close();
						} catch( Exception e2 ){}
					}

					if( null != outFile ){
						try{
							outFile.close();
						} catch( Exception e2 ){}
					}

					// skip this file and go on with the next one
					continue;
				}finally{
					if( null != inFile ){
						try{
							inFile.close();
						} catch( Exception e ){}
					}
					if( null != outFile ){
						try{
							outFile.close();
						} catch( Exception e ){}
					}
				}
								
			}
		} catch( Exception e ){
			// ignored
		}
	}

	/**
	 * Reads the SSL setting of the web server from the global configuration.
	 * 
	 * @return true=SSL false=non-SSL
	 */
	private static boolean isSslEnabled(){
		try{
			return GlobalConfigurationFactory.getInstance().getBoolean(
					"local.security.web-server.usessl", false );
		} catch( Exception e ){
			return false;
		}
	}
}
