/*
 * Wraps one SMB location, held in the url field, around an SSDK SambaClient and offers file-like
 * operations on it: exists, mkdir, delete, list, upload, create and type or write checks. Each of
 * these passes the URL string to the client. Each constructor turns on SSDK debug logging when
 * configured and then builds the client. The Kerberos constructor builds it from a token taken
 * from the authenticator's subject. The NTLM and context constructors build it from a domain, user
 * name and password. Every SsdkClientException goes through cnvSsdkExceptionToDsdk, which always
 * throws a standard Java exception, an SSDK SMB exception or a FileException. Any other failure
 * becomes a FileException, and terminate logs out Kerberos when it was used.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import jp.co.velralio.ssdk.common.SsdkClientException;
import jp.co.velralio.ssdk.common.SsdkClientLibrary;
import jp.co.velralio.ssdk.kerberos.KerberosClient;
import jp.co.velralio.ssdk.samba.SambaClient;
import jp.co.velralio.ssdk.samba.SambaFile;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

public class SmbFile {
    /**
     *  NTSTATUSエラーコード
     */
    public static final int NT_STATUS_OK = 0x00000000;
    /**
     * NTSTATUS codes used as the error code of the FileException, SsdkSmbAuthException and
     * SsdkSmbException thrown here; cnvSsdkExceptionToDsdk compares incoming codes against several
     * of them.
     */
    public static final int NT_STATUS_UNSUCCESSFUL = 0xC0000001;
    public static final int NT_STATUS_NOT_IMPLEMENTED = 0xC0000002;
    public static final int NT_STATUS_INVALID_INFO_CLASS = 0xC0000003;
    public static final int NT_STATUS_ACCESS_VIOLATION = 0xC0000005;
    public static final int NT_STATUS_INVALID_HANDLE = 0xC0000008;
    public static final int NT_STATUS_INVALID_PARAMETER = 0xC000000D;
    public static final int NT_STATUS_NO_SUCH_DEVICE = 0xC000000E;
    public static final int NT_STATUS_NO_SUCH_FILE = 0xC000000F;
    public static final int NT_STATUS_ACCESS_DENIED = 0xC0000022;
    public static final int NT_STATUS_BUFFER_TOO_SMALL = 0xC0000023;
    public static final int NT_STATUS_OBJECT_NAME_INVALID = 0xC0000033;
    public static final int NT_STATUS_OBJECT_NAME_NOT_FOUND = 0xC0000034;
    public static final int NT_STATUS_OBJECT_NAME_COLLISION = 0xC0000035;
    public static final int NT_STATUS_PORT_DISCONNECTED = 0xC0000037;
    public static final int NT_STATUS_OBJECT_PATH_NOT_FOUND = 0xC000003A;
    public static final int NT_STATUS_OBJECT_PATH_SYNTAX_BAD = 0xC000003B;
    public static final int NT_STATUS_SHARING_VIOLATION = 0xC0000043;
    public static final int NT_STATUS_DELETE_PENDING = 0xC0000056;
    public static final int NT_STATUS_NO_LOGON_SERVERS = 0xC000005E;
    public static final int NT_STATUS_NO_SUCH_USER = 0xC0000064;
    public static final int NT_STATUS_WRONG_PASSWORD = 0xC000006A;
    public static final int NT_STATUS_LOGON_FAILURE = 0xC000006D;
    public static final int NT_STATUS_ACCOUNT_RESTRICTION = 0xC000006E;
    public static final int NT_STATUS_INVALID_LOGON_HOURS = 0xC000006F;
    public static final int NT_STATUS_INVALID_WORKSTATION = 0xC0000070;
    public static final int NT_STATUS_PASSWORD_EXPIRED = 0xC0000071;
    public static final int NT_STATUS_ACCOUNT_DISABLED = 0xC0000072;
    public static final int NT_STATUS_NONE_MAPPED = 0xC0000073;
    public static final int NT_STATUS_INVALID_SID = 0xC0000078;
    public static final int NT_STATUS_INSTANCE_NOT_AVAILABLE = 0xC00000AB;
    public static final int NT_STATUS_PIPE_NOT_AVAILABLE = 0xC00000AC;
    public static final int NT_STATUS_INVALID_PIPE_STATE = 0xC00000AD;
    public static final int NT_STATUS_PIPE_BUSY = 0xC00000AE;
    public static final int NT_STATUS_PIPE_DISCONNECTED = 0xC00000B0;
    public static final int NT_STATUS_PIPE_CLOSING = 0xC00000B1;
    public static final int NT_STATUS_PIPE_LISTENING = 0xC00000B3;
    public static final int NT_STATUS_FILE_IS_A_DIRECTORY = 0xC00000BA;
    public static final int NT_STATUS_DUPLICATE_NAME = 0xC00000BD;
    public static final int NT_STATUS_NETWORK_NAME_DELETED = 0xC00000C9;
    public static final int NT_STATUS_NETWORK_ACCESS_DENIED = 0xC00000CA;
    public static final int NT_STATUS_BAD_NETWORK_NAME = 0xC00000CC;
    public static final int NT_STATUS_REQUEST_NOT_ACCEPTED = 0xC00000D0;
    public static final int NT_STATUS_CANT_ACCESS_DOMAIN_INFO = 0xC00000DA;
    public static final int NT_STATUS_NO_SUCH_DOMAIN = 0xC00000DF;
    public static final int NT_STATUS_NOT_A_DIRECTORY = 0xC0000103;
    public static final int NT_STATUS_CANNOT_DELETE = 0xC0000121;
    public static final int NT_STATUS_PIPE_BROKEN = 0xC000014B;
    public static final int NT_STATUS_LOGON_TYPE_NOT_GRANTED = 0xC000015B;
    public static final int NT_STATUS_TRUSTED_DOMAIN_FAILURE = 0xC000018C;
    public static final int NT_STATUS_PASSWORD_MUST_CHANGE = 0xC0000224;
    public static final int NT_STATUS_NOT_FOUND = 0xC0000225;
    public static final int NT_STATUS_ACCOUNT_LOCKED_OUT = 0xC0000234;
    public static final int NT_STATUS_PATH_NOT_COVERED = 0xC0000257;

    /**
     * Workgroup Type
     */
    public static final int TYPE_WORKGROUP = 0x02;

    /**
     * Server type of machine
     **/
    public static final int TYPE_SERVER = 0x04;

    /**
     * Share type.
     **/
    public static final int TYPE_SHARE = 0x08;

    /**
     * Named pipe (transactionable channel to a DCE/RPC service) type
     **/
    public static final int TYPE_NAMED_PIPE = 0x10;

    /**
     * Printer type.
     **/
    public static final int TYPE_PRINTER = 0x20;

    /**
     * Serial communications device type.
     **/
    public static final int TYPE_COMM = 0x40;

    /**
     * Filesystem type.
     **/
    public static final int TYPE_FILESYSTEM = 0x01;

    /**
     * PluginConfiguration key read by setSsdkLibDebugMode; when it reads true, the SSDK library's
     * debug logging is switched on with the tag "[toFolder]".
     */
    public static final String GC_SSDK_LIB_DEBUGMODE = "toFolder.ssdk-lib.debug_mode";

    /**
     * The NTLM and context constructors set username, domain and password; the Kerberos
     * constructor leaves them null, and the context constructor copies a parent's values as they
     * are.
     */
    private String username;

    private String domain;

    private String password;

    /**
     * Set only by the Kerberos constructor, from UserInfo.getSsdkToken; it stays the empty string
     * for the other constructors.
     */
    private String ssdkToken = "";

    /**
     * Assigned as the last step of every constructor, so a successfully built instance always has
     * a client; every file operation calls it.
     */
    private SambaClient smbClient = null;

    /**
     * Only the Kerberos constructor creates this, and terminate logs it out only when it is
     * non-null.
     */
    private KerberosClient krbClient = null;

    /**
     * The target location; the context constructor reads this field from its parent to resolve the
     * child name.
     */
    public URL url = null;

    private int type = 0;

    /**
     * {@link SmbFile}のコンストラクターです
     * @param url 接続先パス
     * @param auth Kerb5Authenticator
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     */
    public SmbFile(String url, Kerb5Authenticator auth)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException {

        // A NullPointerException anywhere in this block becomes NT_STATUS_INVALID_PARAMETER; any
        // other exception becomes NT_STATUS_LOGON_FAILURE, with the exception's toString text as
        // the message.
        try {
            FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "SmbFile()", "Kerb5Auth, url=" + url, null);

            // SSDK log debug mode setting
            setSsdkLibDebugMode();

            this.url = new URL(url);
            this.krbClient = new KerberosClient();
            // The Kerberos client is kept in a field after login so that terminate can log it out
            // later.
            krbClient.login();
            this.ssdkToken = UserInfo.getSsdkToken(auth.getSubject());
            // Without a token no SambaClient is created, so construction fails here with a logon
            // failure instead.
            if (this.ssdkToken == null) {
                throw new FileException(NT_STATUS_LOGON_FAILURE, "failed to get ssdk token.");
            }
            this.smbClient = new SambaClient(this.ssdkToken);
        } catch (NullPointerException e) {
            throw new FileException(NT_STATUS_INVALID_PARAMETER, e.toString());
        } catch (Exception e) {
            throw new FileException(NT_STATUS_LOGON_FAILURE, e.toString());
        }
    }

    /**
     * {@link SmbFile}のコンストラクターです
     *
     * @param url 接続先パス
     * @param auth NtlmPasswordAuthentication
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     */
    public SmbFile(String url, NtlmPasswordAuthentication auth)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException {

        try {
            // The credentials are stored in fields, not just handed to the client, so that the
            // context constructor can build a child instance from this one.
            FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "SmbFile()", "NtlmAuth, url=" + url, null);

            // SSDK log debug mode setting
            setSsdkLibDebugMode();

            this.url = new URL(url);
            this.domain = auth.getDomain();
            this.username = auth.getUsername();
            this.password = auth.getPassword();
            this.smbClient = new SambaClient(this.domain, this.username, this.password);
        } catch (NullPointerException e) {
            throw new FileException(NT_STATUS_INVALID_PARAMETER, e.toString());
        } catch (Exception e) {
            throw new FileException(NT_STATUS_LOGON_FAILURE, e.toString());
        }
    }

    /**
     * Builds an instance for name resolved against context.url. A null context raises a
     * NullPointerException on the first field access, and that is reported as
     * NT_STATUS_INVALID_PARAMETER.
     */
    public SmbFile(SmbFile context, String name)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException {

        try {
            FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "SmbFile()", "context, name=" + name, null);

            // SSDK log debug mode setting
            setSsdkLibDebugMode();

            // The new instance builds its own client from the context's domain, user name and
            // password. It copies them into its own fields.
            this.url = new URL(context.url, name);
            this.domain = context.getDomain();
            this.username = context.getUserName();
            this.password = context.getPassword();
            this.smbClient = new SambaClient(this.domain, this.username, this.password);
        } catch (NullPointerException e) {
            throw new FileException(NT_STATUS_INVALID_PARAMETER, e.toString());
        } catch (Exception e) {
            throw new FileException(NT_STATUS_LOGON_FAILURE, e.toString());
        }
    }

    /**
     * Terminate connection
     *
     * @throws FileException
     */
    public void terminate() throws FileException {
        // Only Kerberos-built instances hold a krbClient, so for the other constructors this call
        // just writes the debug log; a logout failure is reported as NT_STATUS_UNSUCCESSFUL.
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "terminate", "", null);

        try {
            if (this.krbClient != null) {
                krbClient.logout();
            }
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
    }

    /**
     * フォルダを作成する
     *
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public void mkdir()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        // Creation takes two separate client calls: an existence check, then makeDirectory.
        // Finding the path already there is reported as a name collision rather than treated as
        // success.
        try {
            FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "mkdir()", "url=" + this.url.toString(), null);

            // 指定フォルダが既に存在する・サーバに接続する・フォルダ作成する
            if (this.smbClient.exists(this.url.toString())) {
                // If the generic handler below catches this exception, its text still contains
                // NAME_COLLISION, so the code stays NT_STATUS_OBJECT_NAME_COLLISION.
                throw new FileException(NT_STATUS_OBJECT_NAME_COLLISION, "NAME_COLLISION");
            }
            this.smbClient.makeDirectory(this.url.toString());
        } catch (SsdkClientException e) {
            // cnvSsdkExceptionToDsdk throws on every path, so an SDK failure never falls through
            // to a normal return.
            cnvSsdkExceptionToDsdk(e);
        }catch (Exception e) {
            // Any other exception is classified by its text: one mentioning NAME_COLLISION keeps
            // the collision code, and everything else becomes NT_STATUS_UNSUCCESSFUL.
            if (e.toString().indexOf("NAME_COLLISION") != -1) {
                throw new FileException(NT_STATUS_OBJECT_NAME_COLLISION, e.toString());
            }else {
                throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
            }
        }
    }

    /**
     * ファイル・フォルダが存在するか確認
     *
     * @return true：存在する・false：存在しない
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public boolean exists()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "exists()", "url=" + this.url.toString(), null);
        // The initial false is never returned on failure, because both handlers throw; the value
        // returned always comes from the client.
        boolean ret = false;
        try {
            ret = this.smbClient.exists(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
        return ret;
    }

    /**
     * ファイル・フォルダを削除する
     *
     * @return true：自分自身の削除に成功 false：自分自身の削除に失敗
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public boolean delete()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "delete()", "url=" + this.url.toString(), null);
        // The result is the client's own answer for deleting this path; both handlers below throw,
        // so false is returned only when the client reports it.
        boolean ret = false;
        try {
            ret = this.smbClient.delete(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
        return ret;
    }

    /**
     * ファイルか判定
     *
     * @return boolean true：ファイル false: ファイルではない
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public boolean isFile()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "isFile()", "url=" + this.url.toString(), null);
        boolean ret = false;
        try {
            // Answers for this instance's URL as the client sees it; a path that is neither a file
            // nor reachable shows up either as false or as a converted exception, depending on the
            // client.
            ret = this.smbClient.isFile(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
        return ret;
    }

    /**
     * フォルダか判定
     *
     * @return true：フォルダ false: フォルダではない
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public boolean isDirectory()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "isDirectory()", "url=" + this.url.toString(), null);
        boolean ret = false;
        try {
            ret = this.smbClient.isDirectory(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
        return ret;
    }

    /**
     * フォルダ配下の一覧を取得
     *
     * @param isSkipHiddenFolder 隠しフォルダスキップ設定
     * @return 配下一覧
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public String[] list(boolean isSkipHiddenFolder)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "list()", "url=" + this.url.toString(), null);
        // The client's getFileList receives this set of type names; the inline comments state the
        // intent of each entry.
        Set<String> typeSet = new HashSet<String>();
        typeSet.add("Type_Filesystem"); // filesystemのみを取得
        typeSet.add("Type_Share");      // 共有

        Set<String> attrSet = new HashSet<String>();
        attrSet.add("Attr_File");
        attrSet.add("Attr_System");
        attrSet.add("Attr_Volume");
        // Attr_Hidden is added only when the caller asks to skip hidden folders; the other three
        // attribute names are always passed.
        if (isSkipHiddenFolder) {
            attrSet.add("Attr_Hidden");
        }

        SambaFile[] entries = null;
        // Starts as a zero-length array, so an empty listing returns an empty array rather than
        // null.
        String[] list = new String[0];
        String baseUri = this.url.toString();
        try {
            // The second argument is passed as null; the entries come back in the client's order,
            // and the output array keeps that order one-to-one.
            entries = this.smbClient.getFileList(baseUri, null, typeSet, attrSet);
            if (entries.length > 0) {
                list = new String[entries.length];
                for (int j = 0; j < entries.length; j++) {
                    String pathName = entries[j].getPath();
                    if (pathName.startsWith(baseUri)) {
                        // 渡されたdir配下なので、dir以下のファイルパスを抜き出す
                        list[j] = pathName.substring(baseUri.length());
                    } else {
                        // dir配下でない？
                        list[j] = pathName;
                    }
                }
            }
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }

        return list;
    }

    /**
     * フォルダ配下の名前を取得する
     *
     * @return 名前
     */
    public String getName() {
        // Takes the last path segment from the url path. The first loop skips trailing slashes,
        // starting from the second-to-last character. The second loop walks back to the previous
        // slash. For "/share/dir/" (length 11), st starts at 9 ('r') and stops at 6 ('/'), giving
        // "dir/", so a trailing slash is kept. For "/a.txt" the result is "a.txt".
        String uri = this.url.getPath();
        int len = uri.length();

        int st = 0;
        int slash = '/';

        if (len > 1) {
            for (st = len - 2; (uri.charAt(st)) == slash; st--)
                ;
            for (; (uri.charAt(st)) != slash; st--)
                ;
            return uri.substring(st + 1);
        } else {
            return "smb://";
        }
    }

    public void upload(String orgpath)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "upload()", "orgpath=" + orgpath + ",url=" + this.url.toString(), null);
        try {
            String parent = new File(url.toString()).getParent();
            if (!parent.startsWith("smb://")) {
                parent = parent.replaceAll("smb:/", "smb://");
            }
            String title = new File(url.toString()).getName();
            this.smbClient.upload(orgpath, parent, title, true);
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
    }

    /**
     * フォルダの書き込み可否判定
     *
     * @return true：書き込み可能 false：書き込み不可能
     * @throws FileException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     */
    public boolean isWritable()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "isWritable()", "url=" + this.url.toString(), null);
        boolean ret = false;
        try {
            // The write check is delegated entirely to the client for this URL; false is returned
            // only when the client reports it, since both handlers throw.
            ret = this.smbClient.isWritable(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
        return ret;
    }

    public void createNewFile()
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        FileSystemLog.writeDebugLog("[SSDK]SmbFile.java", "createNewFile()", "url=" + this.url.toString(), null);
        try {
            // A single makeFile call; unlike mkdir, there is no existence check first, so how an
            // existing path is handled is left to the client and the exception conversion.
            this.smbClient.makeFile(this.url.toString());
        } catch (SsdkClientException e) {
            cnvSsdkExceptionToDsdk(e);
        } catch (Exception e) {
            throw new FileException(NT_STATUS_UNSUCCESSFUL, e.toString());
        }
    }

    public String getPath() {
        // Returns the whole path part of the url, not just the last segment as getName does.
        return this.url.getPath();
    }

    public String getDomain() {
        return this.domain;
    }

    public String getUserName() {
        return this.username;
    }

    /**
     * Exposed so that the context constructor can build a child client with the same credentials;
     * it returns null for a Kerberos-built instance.
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * SsdkClientExceptionを原因クラスに応じた例外に変換してスローします。
     *
     * @param e SsdkClientException
     * @throws MalformedURLException
     * @throws SecurityException
     * @throws UnknownHostException
     * @throws IOException
     * @throws SsdkSmbAuthException
     * @throws SsdkSmbException
     * @throws FileException
     */
    private void cnvSsdkExceptionToDsdk(SsdkClientException e)
            throws FileException, MalformedURLException, SecurityException, UnknownHostException, IOException, SsdkSmbAuthException, SsdkSmbException {
        // Throws on every path; it never returns. The cause's class name is checked in order:
        // first the three standard Java types, rebuilt with the cause message; then two fully
        // qualified jcifs names; and finally anything else, which becomes a FileException carrying
        // the raw SSDK error code.
        String causeClassName = e.getCauseName();
        String message = e.getCauseMessage();
        if (causeClassName.equals(MalformedURLException.class.getName())) {
            throw new MalformedURLException(message);
        } else if (causeClassName.equals(SecurityException.class.getName())) {
            throw new SecurityException(message);
        } else if (causeClassName.equals(IOException.class.getName())) {
            throw new IOException(message);
        }
        int errorCode = e.getErrorCode();
        // Both comparisons keep the same value, so erCode always equals errorCode in this branch;
        // the SMB auth exception carries the incoming code unchanged.
        if (causeClassName.equals("jcifs.smb.SmbAuthException")) {
            int erCode;
            if (errorCode == NT_STATUS_ACCESS_VIOLATION) {
                erCode = NT_STATUS_ACCESS_VIOLATION;
            } else if (errorCode == NT_STATUS_ACCESS_DENIED) {
                erCode = NT_STATUS_ACCESS_DENIED;
            } else {
                erCode = errorCode;
            }
            throw new SsdkSmbAuthException(erCode, message);
        } else if (causeClassName.equals("jcifs.smb.SmbException")) {
            int erCode;
            // For these two codes the SsdkSmbException keeps the incoming code, and a cause is
            // attached so callers can tell the case apart through getCause.
            if (errorCode == -805306159) {
                // 名前解決できない場合はUnknownHostExceptionを原因に設定する
                UnknownHostException ue = new UnknownHostException(e.getCauseMessage());
                SsdkSmbException se = new SsdkSmbException(errorCode, message);
                se.initCause(ue);
                throw se;
            } else if (errorCode == -805306366) {
                // The transport exception is built from the cause message and attached as the
                // cause of the SMB exception.
                SsdkTransportException te = new SsdkTransportException(e.getCauseMessage());
                SsdkSmbException se = new SsdkSmbException(errorCode, message);
                se.initCause(te);
                throw se;
            } else if (errorCode == NT_STATUS_UNSUCCESSFUL) {
                erCode = NT_STATUS_UNSUCCESSFUL;
            } else if (errorCode == NT_STATUS_NO_SUCH_FILE) {
                erCode = NT_STATUS_NO_SUCH_FILE;
            } else if (errorCode == NT_STATUS_OBJECT_NAME_NOT_FOUND) {
                erCode = NT_STATUS_OBJECT_NAME_NOT_FOUND;
            } else if (errorCode == NT_STATUS_OBJECT_NAME_COLLISION) {
                erCode = NT_STATUS_OBJECT_NAME_COLLISION;
            } else if (errorCode == -1073741770) {
                erCode = NT_STATUS_OBJECT_PATH_NOT_FOUND;
            } else if (errorCode == NT_STATUS_BAD_NETWORK_NAME) {
                erCode = NT_STATUS_BAD_NETWORK_NAME;
            } else {
                erCode = errorCode;
            }
            throw new SsdkSmbException(erCode, message);
        } else {
            // A cause class not named above keeps its SSDK error code and message in a plain
            // FileException.
            throw new FileException(errorCode, message);
        }
    }
    
    /**
     * DebugLog設定
     * 
     */
    private void setSsdkLibDebugMode() {
        // The flag starts false and is passed as the default to PluginConfiguration.getBoolean;
        // only a true result changes anything.
        boolean flag = false;
        flag = PluginConfiguration.getBoolean(GC_SSDK_LIB_DEBUGMODE, flag);

        if (flag) {
            // SsdkClientLibrary.debug is a static library-wide flag. This method only ever sets it
            // to true, so once one instance enables it, it stays on for all later clients.
            SsdkClientLibrary.debug = true;
            SsdkClientLibrary.setLogTag("[toFolder]");
        }
    }
}
