/*
 * Extends the Commons Net SMTP client with a configurable connect timeout, an optional STARTTLS
 * upgrade, and SMTP AUTH or POP-before-SMTP login. Sockets come from ProxySocketFactory, whose
 * ProxySocket lets startTLS replace the plain connection with an SSL socket in place and then
 * re-bind the client streams. Each connect overload sets the timeout and connects; for "tls" it
 * then runs HELO, STARTTLS and EHLO in that order. ehlo stores the extensions the server announces
 * in extServices, and login reads them to pick CRAM-MD5, DIGEST-MD5, LOGIN or PLAIN. doAuth
 * chooses between the POP, SMTP AUTH and plain login paths and keeps the last reply text in
 * replyMsg.
 */
package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.smtp.exception.CustomClientException;
import jp.co.velralio.xgp.sdip.util.smtp.util.ASCIIUtility;
import jp.co.velralio.xgp.sdip.util.smtp.util.BASE64EncoderStream;
import jp.co.velralio.xgp.sdip.util.smtp.util.CramMD5;
import jp.co.velralio.xgp.sdip.util.smtp.util.DigestMD5;

import org.apache.commons.net.pop3.POP3Client;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

public class CustomSMTPClient extends SMTPClient {
	public static final String CMD_STARTTLS = "STARTTLS";
	/**
	 * 220 is the reply a server gives when it is ready to start TLS; any other code makes startTLS
	 * fail.
	 */
	public static final int RSP_STARTTLS = 220;
	
	/**
	 * Maps each extension keyword, in upper case, to its parameter text, as announced by the last
	 * EHLO that returned 250. supportsExtension and supportsAuthentication read it, so it is empty
	 * until ehlo has run.
	 */
	private Map extServices = new Hashtable();

	/**
	 * "tls" makes every connect overload upgrade via STARTTLS and makes login skip its own EHLO;
	 * "ssl" only selects the socket factory in the constructor.
	 */
	private String useTLS;
	private DigestMD5 md5support;
	
	private String className = "CustomSMTPClient.java";
	private String replyMsg;
	/**
	 * Connect timeout in milliseconds, applied by each connect overload through setDefaultTimeout.
	 */
	private int timeout;
	
	/**
	 * Re-binds the client streams to the current socket (e.g. after STARTTLS).
	 */
	private void initStreams() throws IOException {
		// The casts assume the socket came from ProxySocketFactory. Because ProxySocket hands back
		// the same proxy stream objects each time, anything already wrapping _input_ or _output_
		// follows the new socket too.
		_input_ = ((ProxySocket)_socket_).getInputStream();
		_output_ = ((ProxySocket)_socket_).getOutputStream();
	}
	
	/**
	 * Creates a client that uses a plain (proxy) socket.
	 */
	public CustomSMTPClient(){
		super();
		setSocketFactory(new ProxySocketFactory());
		
		//get timeout from the global configuration
		GlobalConfiguration globalConf = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration"); 
		// Read as a long and cast to int; a configured value of 0 is replaced by the default
		// below.
		long dValue = globalConf.getLong("toEmail.connTimeout");
		
		this.timeout = (int)dValue;

		//default: 2min
		if(this.timeout==0){
			// 2*60*1000 = 120000 ms, i.e. two minutes.
			this.timeout= 2*60*1000;
		}
	}
	
	private int converString2Int(final String target){
		int result;
		if(target == null || "".equals(target)){
			return 0;
		}
		if("0".equals(target)){
			return 0;
		}

		try{
			result = Integer.parseInt(target);
		}catch(NumberFormatException nfe){
			result = 0;
		}

		if(result<0){
			result=0;
		}

		return result;
	}
	
	/**
	 * Creates a client for the given protocol ("tls" or "ssl").
	 */
	public CustomSMTPClient(String useTLS){
		super();
		// Any other value, including null, keeps the socket factory set by the superclass; the
		// value is still stored, and only "tls" triggers STARTTLS on connect.
		if("tls".equals(useTLS))
			setSocketFactory(new ProxySocketFactory());
		else if("ssl".equals(useTLS))
			setSocketFactory(new SslSocketFactory());
		this.useTLS = useTLS;
		
		//get timeout from the global configuration
		GlobalConfiguration globalConf = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration"); 
		long dValue = globalConf.getLong("toEmail.connTimeout");
		
		this.timeout = (int)dValue;

		//default: 2min
		if(this.timeout==0){
			this.timeout= 2*60*1000;
		}		
	}
	
	public void connect(InetAddress host, int port)
		throws SocketException, IOException 
	{
		// Set before super.connect, because the superclass applies the default timeout when it
		// opens the socket.
		setDefaultTimeout(timeout);

		super.connect(host, port);
		
		if("tls".equals(useTLS)){
			this.connectTLS();
		}
	}
	
	// Initializes the SMTP session for TLS: HELO, STARTTLS, then EHLO.
	private void connectTLS()throws IOException {
		try{
			// HELO first, then STARTTLS, then EHLO again over the encrypted channel, so that
			// extServices reflects what the server announces after the upgrade.
			this.helo(this.getLocalHost());
			
			this.startTLS();
			
			this.ehlo(this.getLocalHost());
		}catch(CustomClientException ce){
			// Converted so that connect callers only ever see IOException.
			throw new IOException(ce.getMessage());
		}
	}
	
	public void connect(String hostname, int port)
		throws SocketException, IOException 
	{
		setDefaultTimeout(timeout);
		
		super.connect(hostname, port);
		
		if("tls".equals(useTLS)){
			this.connectTLS();
		}
	}
	
	public void connect(
				InetAddress inetAddress, 
				int port, 
				InetAddress localAddr, 
				int localPort)
		throws SocketException, IOException 
	{
		setDefaultTimeout(timeout);

		super.connect(inetAddress, port, localAddr, localPort);
		
		if("tls".equals(useTLS)){
			this.connectTLS();
		}
	}
	
	public void connect(
				String hostname, 
				int port, 
				InetAddress localAddr, 
				int localPort)
		throws SocketException, IOException 
	{
		setDefaultTimeout(timeout);
		
		super.connect(hostname, port, localAddr, localPort);
		
		if("tls".equals(useTLS)){
			this.connectTLS();
		}
	}

	public void connect(InetAddress inetAddress)
		throws SocketException, IOException 
	{
		// Routes through the two-argument overload so the timeout and the STARTTLS step also apply
		// when the default port is used.
		this.connect(inetAddress, _defaultPort_);
	}
	
	public void connect(String hostname)
		throws SocketException, IOException 
	{
		this.connect(hostname, _defaultPort_);
	}

	/**
	 * Sends the MAIL FROM command for the given sender address.
	 * Each parameter entry is appended as " key=value".
	 * 
	 * @param address The sender address
	 * @param parameters Additional parameters, may be null
	 * @return True if successfully completed
	 */
	public boolean setSender(String address, Map parameters)
		throws IOException 
	{
		StringBuffer buffer = new StringBuffer();;

		// Example: address "a@b" with parameters {SIZE=1000} gives "<a@b> SIZE=1000", which mail()
		// sends as the MAIL FROM argument; parameters follow the map's iteration order.
		buffer.append("<").append(address).append(">");
		

		if(parameters != null)
		{
			Set entrySet = parameters.entrySet();
			Iterator iterator = entrySet.iterator();

			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry)iterator.next();

				String key = (String)entry.getKey();
				buffer.append(" ").append(key).append("=").append(entry.getValue());
			}
		}


		int result = mail(buffer.toString());
		// True only for a 2xx reply.
		return SMTPReply.isPositiveCompletion(result);
	}


    /***
     * Sends the RCPT TO command for the given recipient address.
     * Each parameter entry is appended as " key=value".
     * 
     * @param address The recipient address.
     * @param parameters Additional parameters, may be null.
     * @return True if successfully completed
     */
	public boolean addRecipient(String address, Map parameters)
		throws IOException 
	{
		StringBuffer buffer = new StringBuffer();

		// Built the same way as in setSender, then passed to rcpt(), so only a 2xx reply gives
		// true.
		buffer.append("<").append(address).append(">");
		
		if(parameters != null){
			Set entrySet = parameters.entrySet();
			Iterator iterator = entrySet.iterator();

			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry)iterator.next();

				String key = (String)entry.getKey();
				buffer.append(" ").append(key).append("=").append(entry.getValue());
			}
		}


		int result = rcpt(buffer.toString());
		return SMTPReply.isPositiveCompletion(result);
	}	
	
	/**
	 * Sends STARTTLS and wraps the current socket in an SSL socket.
	 */
	private void startTLS()throws CustomClientException{
		int responseCode = 0;
		try{
			// An IOException while sending is treated as reply code 0, so it ends in the same
			// CustomClientException as a refusal.
			responseCode = sendCommand(CMD_STARTTLS);
		}catch(IOException ie){
			responseCode = 0;
		}
		
		if(responseCode != RSP_STARTTLS){
			String message = "can not start a SSL socket \nreply from server" + getReplyString();
			throw new CustomClientException(message);
		}
		
		// Host name and port of the current connection; the HTTPS endpoint identification set
		// below makes the SSL layer check the server certificate against this name.
		String peerName = _socket_.getInetAddress().getHostName();
		int port = _socket_.getPort();
		
		try{
			SSLSocketFactory sFty = KeyStoreWrapper.getSSLSocketFactory();
			if (sFty==null) {
				throw new CustomClientException("Can't get SSLSocketFactory.");
			}
			
			// Layers SSL over the existing plain socket instead of opening a new connection; the
			// final true makes closing the SSL socket close the plain one too.
			SSLSocket ssocket = (SSLSocket)sFty.createSocket(((ProxySocket)_socket_).getProxy(), peerName, port, true);
			SSLParameters sslParams = ssocket.getSSLParameters();
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			ssocket.setSSLParameters(sslParams);

			((ProxySocket)_socket_).setProxy(ssocket);

			initStreams();
			
			return;
			
		}catch(IOException ie){
			throw new CustomClientException("Error occur when change plain-socket to a SSL-socket:" + ie.getMessage());
		}
	}
	
	/**
	 * Sends EHLO and records the extensions announced by the server.
	 */
	public boolean ehlo(String hostname) throws IOException {
		String cmd;

		if (hostname != null)
			cmd = "EHLO " + hostname;
		else
			cmd = "EHLO";
		sendCommand(cmd, null);
		// sendCommand(cmd, null) sends cmd alone; the reply code is then read back from the
		// superclass.
		int replyCode = super.getReplyCode();
		if(replyCode == SMTPReply.ACTION_OK){
			String[] replyLines = super.getReplyStrings();
			this.extServices.clear();
			for(int i=1; i<replyLines.length; i++){
				String line = replyLines[i];
				if(line.length() < 5)
					continue;
				line = line.substring(4);
				int nSpaceIndex = line.indexOf(' ');
				String paraValue = "";
				String serviceExt = line;
				if(nSpaceIndex > 0) {
					paraValue = line.substring(nSpaceIndex + 1);
					serviceExt = line.substring(0, nSpaceIndex);
				}
				// Keys are upper-cased so lookups ignore case; a keyword that appears twice keeps
				// the value from its last line.
				this.extServices.put(serviceExt.toUpperCase(), paraValue);

			}
		}else if(replyCode == SMTPReply.BAD_SEQUENCE_OF_COMMANDS){
			// A 503 reply counts as success and leaves extServices as it was.
			return true;
		}else{
			// Any other reply clears the extensions, so no AUTH method will be found afterwards.
			this.extServices.clear();
		}

		return (replyCode == SMTPReply.ACTION_OK);
	}

	public boolean isServerSupportExt(String extName) throws IOException {
		return supportsExtension(extName);
	}
	
	private boolean supportsExtension(String extName){

		// An extension announced without parameters maps to "", which is not null, so it still
		// counts as supported.
		if (this.extServices.get(extName.toUpperCase()) != null)
			return true;
		else
			return false;
	}

	private boolean supportsAuthentication(String authName){
		String authExt = (String)this.extServices.get("AUTH");
		if (authExt == null)
			return false;
		else{
			// Example: AUTH announced as "LOGIN PLAIN" gives the tokens LOGIN and PLAIN, so a
			// query for "plain" returns true.
			StringTokenizer st = new StringTokenizer(authExt);
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (s.equalsIgnoreCase(authName)){
					return true;
				}
			}
			return false;
		}
	}

	private synchronized DigestMD5 getMD5() {
		// Created once and reused by every later call on this client; synchronized so that two
		// threads never create two instances.
		if (this.md5support == null)
			this.md5support = new DigestMD5();
		return this.md5support;
	}	
	
	/**
	 * Returns the local host name, or "[address]" if no name is available.
	 */
	public String getLocalHost() throws UnknownHostException {
		InetAddress localHost = InetAddress.getLocalHost();
		String hostName = localHost.getHostName();
		if(hostName == null){
			// Falls back to the bracketed address-literal form, which HELO and EHLO accept.
			hostName = "[" + localHost.getHostAddress() + "]";
		}
		return hostName;
	}
	
    /**
     * Sends EHLO (unless TLS is used) and authenticates with CRAM-MD5,
     * DIGEST-MD5, LOGIN or PLAIN, whichever the server supports.
     *
     * @param smtpHost SMTP server host, used to connect if not connected yet
     * @param userName username for authentication mailbox
     * @param password password for authentication mailbox
     * @param authModes not used
     * @return authentication success or failure
     */
    public boolean login(String smtpHost, String userName, String password, String authModes) throws IOException {
	
        if(!this.isConnected()){
        	// Connects on the default port, which also applies the timeout and, for "tls", the
        	// STARTTLS upgrade.
        	this.connect(smtpHost);
        }

        int ehloFalg = 0;
		
        // In "tls" mode connectTLS has already sent EHLO after the upgrade, so extServices is
        // already current.
        if("tls".equals(this.getUseTLS())){
        	ehloFalg = 1;
        }else{
        	this.ehlo(this.getLocalHost());
        }
		
		DigestMD5 md5support = getMD5();
		// If the server announces neither AUTH nor AUTH=LOGIN, no authentication is attempted and
		// the method returns true.
		if (supportsExtension("AUTH") || supportsExtension("AUTH=LOGIN")) {
			// Only the first supported method in the order CRAM-MD5, DIGEST-MD5, LOGIN, PLAIN is
			// tried; a failure there returns false without trying the next one.
			if (this.supportsAuthentication("CRAM-MD5")) {
				CramMD5 cmp = new CramMD5();
				int v = sendCommand("AUTH CRAM-MD5");
				try{
					// 334 means the server sent a challenge; the challenge is taken from the reply
					// text, and the base64-encoded answer is sent as a command line.
					if(v == 334){
						String random = cmp.authClient(userName, password, this.getReplyString());
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						OutputStream bos = new BASE64EncoderStream(bout, Integer.MAX_VALUE);
						bos.write(ASCIIUtility.getBytes(random));
						bos.flush();
						v = sendCommand(new String(bout.toByteArray()));
					}
				}catch(Exception ie){
				}finally{
					// 235 means authentication succeeded. An exception leaves v at its last value,
					// so it also ends in false unless the server had already accepted.
					if(v != 235)
						return false;
				}
			}else if (this.supportsAuthentication("DIGEST-MD5") && md5support != null) {
				int v = sendCommand("AUTH DIGEST-MD5");
				try{
					if(v == 334){
						// Two rounds: the first answer is built from the server challenge. The
						// server's second 334 reply is then checked by authServer, and only if it
						// passes is an empty line sent to finish.
						byte[] challenge = md5support.authClient(smtpHost, userName, password, null, this.getReplyString());
						v = sendCommand(new String(challenge));
						if(v == 334){
							if(md5support.authServer(this.getReplyString()))
								v = sendCommand(new String(new byte[0]));
							else
								v = -1;	// to false
						}
					}
				}catch(Exception ie){
				}finally{
					if(v != 235)					
						return false;
				}
			}else if (this.supportsAuthentication("LOGIN") || supportsExtension("AUTH=LOGIN")) {
				int v = sendCommand("AUTH LOGIN");
				// 530 means the server requires encryption first, so the connection is upgraded,
				// the extensions are fetched again and AUTH LOGIN is resent once.
				if(v == 530){// Authentication failed. retry after STARTTLS
					try{
						this.startTLS();
					}catch(CustomClientException ce){
						return false;
					}
					this.ehlo(this.getLocalHost());
					//retry authentication.
					v = sendCommand("AUTH LOGIN");
				}
				try{
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					OutputStream bos = new BASE64EncoderStream(bout, Integer.MAX_VALUE);
					if(v == 334){
						bos.write(ASCIIUtility.getBytes(userName));
						bos.flush();
						v = sendCommand(new String(bout.toByteArray()));
						// reset empties the buffer so the password is not encoded after the user
						// name.
						bout.reset();
					}
					if(v == 334){
						bos.write(ASCIIUtility.getBytes(password));
						bos.flush();
						v = sendCommand(new String(bout.toByteArray()));
						bout.reset();
					}
				}catch(IOException ie){
				}finally{
					if(v != 235)						
						return false;
				}
			}else if (this.supportsAuthentication("PLAIN")) {
				int v = sendCommand("AUTH PLAIN");
				try{
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					OutputStream bos = new BASE64EncoderStream(bout, Integer.MAX_VALUE);
					if(v == 334){
						// The PLAIN message is NUL, user name, NUL, password, with an empty
						// authorization identity, sent as one base64 line.
						bos.write('\0');
						bos.write(ASCIIUtility.getBytes(userName));
						bos.write('\0');
						bos.write(ASCIIUtility.getBytes(password));
						bos.flush();
						v = sendCommand(new String(bout.toByteArray()));
					}
				}catch(IOException ie){
				}finally{
					if(v != 235)							
						return false;
				}		
			}else{
				return false;
			}
		}
		return true;
	}

	public void setUseTLS(String useTLS){
		this.useTLS = useTLS;
	}

	public String getUseTLS(){
		return this.useTLS;
	}
	
	
	
	/**
	 * POP before SMTP または SMTP AUTH で認証する。
	 * 認証が無い場合は通常のSMTPログインを行う。
	 * @param smtpAuth SMTP認証情報
	 * @param smtpServer 使用しない
	 * @return 認証に成功したか
	 */
	public boolean doAuth(SMTPAuthMode smtpAuth, String smtpServer){
		// Requires an existing connection; otherwise nothing is sent.
		if(!this.isConnected()){
			return false;
		}			
		boolean loginStatus = false;
			
		// A null mode or the mode "none" falls through to the plain login of the superclass.
		if(smtpAuth!=null && !smtpAuth.isAuthModeNone()){
			if(smtpAuth.isPopBeforeSMTP()){
				//POPログイン
				POP3Client pop3 = new POP3Client();
				try{
					// With no POP server configured, the SMTP server's own address is used; this
					// also overwrites the server field of smtpAuth, and popPort is kept because it
					// is passed its own value.
					if(smtpAuth.getPopServer() == null){
						InetAddress address = this.getRemoteAddress();
						smtpAuth.setAuthModePopBeforeSMTP(address.getHostAddress(), smtpAuth.getPopPort());
					}
					pop3.connect(smtpAuth.getPopServer(), smtpAuth.getPopPort());
					
					loginStatus = pop3.login(smtpAuth.getUserName(), smtpAuth.getPassword());
					// replyMsg keeps the POP server's last reply so callers can report it.
					this.setReplyMsg(pop3.getReplyString());
						
					return loginStatus;
				}catch(IOException ie){
					return false;
				}finally{
					// The POP session is closed whatever the login outcome; errors while closing
					// are ignored.
					if(pop3.isConnected()){
						try{
							pop3.disconnect();
						}catch(IOException ie){
						}
					}
				}
			}else{
				try{
					InetAddress address = this.getRemoteAddress();
					// The SMTP server's address is passed as smtpHost, which login uses for
					// DIGEST-MD5; smtpServer goes to the authModes parameter.
					loginStatus = this.login(address.getHostAddress(),
							smtpAuth.getUserName(), smtpAuth.getPassword(), smtpServer);
					this.setReplyMsg(this.getReplyString());
					
					return loginStatus;
				}catch(IOException ie){
					return false;
				}
			}
		}else{
			try{
				// login() without arguments is the superclass's HELO-based login.
				loginStatus = this.login();
				this.setReplyMsg(this.getReplyString());
				
				return loginStatus;
			}catch(IOException ie){
				return false;
			}
		}
	}

	public String getReplyMsg(){
		return this.replyMsg;
	}

	public void setReplyMsg(String replyMsg){
		this.replyMsg = replyMsg;
		
	}
}
