/*
 * Performs SMB operations on a location given as a URL string, using the NQ client library: share
 * and directory listing, entry creation, upload, delete and existence checks. Each object holds an
 * SmbFileCredentials built from either a Kerberos authenticator or an NTLM user name, password and
 * domain. Child objects built from a parent inherit whichever form the parent used. Most
 * operations first mount the host and path or share through the credentials, then open File or
 * Directory handles on that mount relative to lastComponent. open and isFileExist(String) reuse an
 * earlier mount. upload writes only after open has created the output handle, and it closes that
 * handle when done.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import com.visuality.nq.client.Directory;
import com.visuality.nq.client.File;
import com.visuality.nq.client.Network;
import com.visuality.nq.client.Share;
import com.visuality.nq.common.Buffer;
import com.visuality.nq.common.NqException;
import com.visuality.nq.common.SmbException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

public class SmbFile {

    /**
     * Parsed location; host, path, share name and last component are all read from it.
     */
    private URL url = null;
    /**
     * Name opened relative to the mount; starts as the URL's last component and can be replaced
     * through setFileName.
     */
    private String lastComponent = "";
    /**
     * Kept so children built with SmbFile(SmbFile, String) can rebuild NTLM credentials; null for
     * objects built from a Kerberos authenticator.
     */
    private String username;
    private String password;
    private String domain;
    /**
     * Non-null only for Kerberos-based objects; a child checks it to decide which credential form
     * to build.
     */
    private NqKerb5Authenticator krb5Auth = null;

    private SmbFileCredentials credentials = null;

    /**
     * Output handle created by open, written by upload and cleared by close.
     */
    private File out = null;
    static int DEFAULT_BUFFER_SIZE = 16574;

    public SmbFile(String _url, NqKerb5Authenticator krb5)
            throws NqException, FileException {
        try
        {
            // A malformed URL is reported as FileException 54010026, as in the other constructors.
            url = new URL(_url);
        }catch (MalformedURLException e)
        {
            throw new FileException(54010026,e.toString());
        }

        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "SmbFile(url, Krb5)", "_url =" + _url
                 + ", host=" + url.getHost() + ", path=" + url.getPath() +
                ", last=" + url.getLastComponent(), null);
        // This constructor leaves username, password and domain null. A child created with
        // SmbFile(SmbFile, String) from this object reuses the Kerberos authenticator instead.
        krb5Auth = krb5;
        credentials = new SmbFileCredentials(krb5);

        lastComponent = url.getLastComponent();
    }

    public SmbFile(String _url, NqNtlmPasswordAuthentication ntlm)
            throws NqException, FileException {
        try
        {
            url = new URL(_url);
        }catch (MalformedURLException e)
        {
            throw new FileException(54010026,e.toString());
        }

        // The NTLM values are copied out so they can be handed on to child objects.
        username = ntlm.getUsername();
        password = ntlm.getPassword();
        domain   = ntlm.getDomain();
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "SmbFile(url, Ntlm)", "_url =" + _url
                + ", host=" + url.getHost() + ", path=" + url.getPath() +
                ", last=" + url.getLastComponent(), null);
        credentials = new SmbFileCredentials(ntlm);

        lastComponent = url.getLastComponent();
    }

    public SmbFile(SmbFile _smbF, String name)
            throws NqException, FileException {
        try
        {
            // The name is resolved against the parent URL, and the credentials are rebuilt from
            // the parent's Kerberos authenticator or stored user name, password and domain.
            url = new URL(_smbF.url, name);
        }catch (MalformedURLException e)
        {
            throw new FileException(54010026,e.toString());
        }
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "SmbFile(Smbfile, Ntlm)",
                "host=" + url.getHost() + ", path=" + url.getPath() +
                ", name="+name + "last=" + url.getLastComponent(), null);
        // Copied even when null, so a child of a Kerberos-based object also has null user data.
        username = _smbF.getUserName();
        password = _smbF.getPassword();
        domain   = _smbF.getDomain();
        krb5Auth = _smbF.krb5Auth;
        if(krb5Auth != null) credentials = new SmbFileCredentials(krb5Auth);
        else credentials = new SmbFileCredentials(username, password, domain);

        lastComponent = url.getLastComponent();
    }

    public void mkdir() throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "mkdir",
                "host=" + url.getHost() + ", path=" + url.getPath(), null);
        // Mounts host and full path, then opens lastComponent with the final Params flag true,
        // unlike open and createNewFile. The handle is closed at once and nothing is written.
        credentials.mount(url.getHost(), url.getPath());
        File.Params params = new File.Params(3, 0, 2, true);
        File f = new File(credentials.getMount(), lastComponent, params);
        f.close();
    }


    public String [] list(SmbFilenameFilter filter, String folder)
        throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "list",
                "start subFolder="+folder, null);
        ArrayList<String> l = new ArrayList();
        // With an empty path the host's shares are listed instead of a directory.
        if(isShareNameEmpty())
        {
            Iterator itMount = Network.enumerateShares(url.getHost(), credentials.getCredentials());
            // A null iterator becomes an SmbException naming the URL.
            if(null == itMount) throw new SmbException("The requested list operations is invalid: " + url.toString());
            Share.Info info;
            while(itMount.hasNext())
            {
                info = (Share.Info) itMount.next();
                if(null != info)
                {
                    FileSystemLog.writeDebugLog("(nq)SmbFile.java", "list", "name="+info.name
                    +", type="+info.type + ", isHidden="+info.isHidden, null);
                    // Only shares of type 0 are offered to the filter.
                    if(info.type == 0)
                    {
                        // Example: share "ADMIN$" gets 16 + 2 = 18 because its name ends in "$",
                        // even when isHidden is false. A visible share "docs" gets 16.
                        int attr = 16; // ディレクトリ属性
                        if(info.isHidden||info.name.endsWith("$")) attr+= 2; // 隠し属性
                        if(filter.accept(attr, info.name))l.add(info.name);
                    }
                }
            }
        }else
        {
            // The folder argument is resolved relative to the share mount, not the URL's full
            // path.
            credentials.mount(url.getHost(), url.getShareName());
            Directory dir = new Directory(credentials.getMount(), folder);
            Directory.Entry entry = null;
            try
            {
            do
            {
                try
                {
                    // A null from next() ends the loop; entries the filter rejects are skipped
                    // without logging.
                    entry = dir.next();
                    if(null != entry)
                    {
                        if(filter.accept(entry.info.attributes, entry.name))
                        {
                            FileSystemLog.writeDebugLog("(nq)SmbFile.java", "list", "entry=" + entry.name, null);
                            l.add(entry.name);
                        }
                    }
                }catch (SmbException e)
                {
                    throw e;
                }
            }while(entry!=null);
            }finally
            {
                // Runs whether iteration ends normally or by exception, so the Directory handle is
                // always closed.
                dir.close();
            }
        }
        return l.toArray(new String[0]);
    }


    public String [] list()  throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "list",
                "start", null);
        // Lists the share root without a filter, so every entry next() returns is included.
        credentials.mount(url.getHost(), url.getShareName());
        ArrayList<String> l = new ArrayList();
        Directory dir = new Directory(credentials.getMount(), "");
        Directory.Entry entry = null;
        try
        {
        do
        {
            try
            {
                entry = dir.next();
                if(null != entry)
                {
                    FileSystemLog.writeDebugLog("(nq)SmbFile.java", "list", "entry=" + entry.name, null);
                    l.add(entry.name);
                }
            }catch (SmbException e)
            {
                throw e;
            }
        }while(entry!=null);
        }finally
        {
            dir.close();
        }
        return l.toArray(new String[0]);
    }


    public void open() throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "open",
                "host=" + url.getHost() + ", path=" + url.getPath() +
                ", last=" + url.getLastComponent(), null);
        // Does nothing when a handle already exists, so repeated calls keep the first handle. It
        // does not mount, so a mount must be made earlier, for example by doMountWithoutFname.
        if(out == null) {
            File.Params params = new File.Params(3, 0, 2, false);
            out = new File(credentials.getMount(), lastComponent, params);
        }
    }

    public void upload(String fileName) throws NqException, FileException {
        // Without a prior open there is no handle, and the call returns without reading the local
        // file.
        if(out == null) return;

        int times = 1;
        String readBufSize  = PluginConfiguration.getString("toFolder.readBufSize");
        // A setting that converts to 0 selects the default. Example: with neither setting present,
        // size is 256 and writeBufSizeI is 1536.
        int size = CommonUtil.converString2Int(readBufSize) == 0 ? 256:CommonUtil.converString2Int(readBufSize);
        String writeBufSize  = PluginConfiguration.getString("toFolder.writeBufSize");
        int writeBufSizeI = CommonUtil.converString2Int(writeBufSize) == 0 ? 1536:CommonUtil.converString2Int(writeBufSize);
        // times groups several reads into one remote write. With 256 and 1536, times is 6 and tmpB
        // holds 1536 bytes. With 500 and 1536, times is 3 and the buffer is 1500 bytes. When size
        // is not smaller, times stays 1.
        if(size < writeBufSizeI){
            times = writeBufSizeI/size;
        }
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "upload", "size=" + size + ", times=" + times, null);
        FileInputStream fi = null;
        Buffer b = null;
        long offset = 0;
        try{
            fi = new FileInputStream(fileName);
            byte[] tmpB = new byte[size*times];
            int r = 0, tLen = 0;
            while(r != -1) {
                int i=0;
                tLen = 0;

                // Each read asks for at most size bytes at position tLen. Since tLen never exceeds
                // i*size, the read always fits in tmpB. A -1 ends both this loop and the outer
                // one.
                while(i<times && r !=-1){
                    r = fi.read(tmpB, tLen, size);
                    i++;
                    tLen += (r == -1)?0:r;

                }

                // Only bytes actually read are written, at the running offset, so the remote file
                // is filled contiguously. A pass that reads nothing writes nothing.
                if(tLen>0){
                    b = new Buffer(tmpB, 0, tLen);
                    out.write(b, offset);
                    offset += tLen;
                }
            }
        }catch(Exception e){
            // Any failure, including a missing local file or a write error, becomes FileException
            // 54010003.
            throw new FileException(54010003,e.toString());
        }
        finally{
            if(fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // close clears out, so another upload needs a new open first.
            close();
        }
    }

    public void close() throws NqException {
        if(out != null) {
            out.close();
            // Clearing out lets close be called twice and lets open create a fresh handle.
            out = null;
        }
    }

    public void createNewFile() throws NqException {
        credentials.mount(url.getHost(), url.getPath());
        File f = null;
        try{
            File.Params params = new File.Params(3, 0, 2, false);
            f = new File(credentials.getMount(), lastComponent, params);
            // The new file receives a single zero byte before being closed.
            byte[] t = new byte[1];
            f.write(new Buffer(t, 0, t.length));
        }finally
        {
            if(f != null) f.close();
        }
    }

    public void delete() throws NqException {
        // Mounts host and full path, then deletes lastComponent under that mount.
        credentials.mount(url.getHost(), url.getPath());
        File.delete(credentials.getMount(),lastComponent);
    }

    /*
     * ファイルの存在確認
     * 引数なし
     */
    public  boolean isFileExist() throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                "host=" + url.getHost() + ", shareName=" + url.getPath() + ", last="
                + lastComponent, null);
        try{
            credentials.mount(url.getHost(), url.getPath());
            // A null or empty name returns false after mounting but before any lookup.
            if(lastComponent == null || "".equals(lastComponent)) return false;
            // Existence is judged by getInfo succeeding; any exception, including a failed mount,
            // gives false.
            File.getInfo(credentials.getMount(), lastComponent);
        }catch(Exception e){
            FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                    "false: " + e.toString(), null);
            return false;
        }
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                "true", null);
        return true;
    }

    /*
     * ファイルの存在確認
     * 引数あり
     */
    public  boolean isFileExist(String fName) throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                    "host=" + url.getHost() + ", shareName=" + url.getPath() +
                    ", fname=" + fName, null);
        try{
            // Does not mount; the lookup uses whatever mount the credentials hold from an earlier
            // call, and any exception gives false.
            File.getInfo(credentials.getMount(), fName);
        }catch(Exception e){
            FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                    "false: " + e.toString(), null);
            return false;
        }
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFileExist",
                "true", null);
        return true;
    }

    /*
     * フォルダの存在確認
     */
    public  boolean isFolderExist() throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFolderExist",
                "host=" + url.getHost() + ", shareName=" + url.getShareName(), null);
        try{
            // A share that mounts means true. With an empty path, any non-null share enumeration
            // means true.
            if(!isShareNameEmpty()){
                credentials.mount(url.getHost(), url.getShareName());
            }else{
                Iterator itMount = Network.enumerateShares(url.getHost(), credentials.getCredentials());
                if(null == itMount) {
                    FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFolderExist",
                            "false: Network.enumerateShares() returned null. Host: " + url.getHost(), null);
                    return false;
                }
            }
        }catch(NqException e){
            // Only NqException is turned into false; other exceptions reach the caller.
            FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFolderExist",
                    "false: " + e.toString(), null);
            return false;
        }
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "isFolderExist",
                "true", null);
        return true;
    }

    public void doMountWithoutFname() throws NqException {
        FileSystemLog.writeDebugLog("(nq)SmbFile.java", "doMount",
                "host=" + url.getHost() + ", shareName=" + url.getPath() + ", last="
                + lastComponent, null);
        // Mounts host and full path, which open and isFileExist(String) depend on.
        credentials.mount(url.getHost(), url.getPath());
    }

    public void setFileName(String fname) {
        // Changes only the name used by open, createNewFile, delete, mkdir and isFileExist(); url
        // and getPath stay the same.
        lastComponent = fname;
    }

    public String getPath() {
        return url.toString();
    }

    public String getDomain(){
        return domain;
    }

    public String getUserName(){
        return username;
    }

    public String getPassword(){
        return password;
    }

    public String getName(){
        String str = url.toString();
        int i = 0;
        if(str.length() > 1){
            i = str.length() - 2;
            while(str.charAt(i) == '/') i--;
            while(str.charAt(i) != '/') i--;
            return str.substring(i+1);
        }else return "";
    }

    public boolean isShareNameEmpty() {
        boolean rtn = false;
        // True only when the path is exactly empty; list and isFolderExist use this to switch to
        // share enumeration.
        if("".equals(url.getPath()))
        {
             rtn = true;
        }
        return rtn;
    }
}
