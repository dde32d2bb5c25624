/*
 * Stand-in for the device SDK's SMB client. Hands on to jcifs 1.3.17 (SMB1, NTLM). Paths are
 * smb:// URLs. jcifs 1.3.17 has no Kerberos, so a client made from an SSDK token (a Kerberos
 * log-in of kerberos.KerberosClient) connects with that log-in's user name and password over NTLM.
 * Every jcifs error comes out as an SsdkClientException carrying it.
 */
package jp.co.velralio.ssdk.samba;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import jp.co.velralio.ssdk.common.SsdkClient;
import jp.co.velralio.ssdk.common.SsdkClientException;

public class SambaClient {

    private final NtlmPasswordAuthentication auth;

    public SambaClient(String ssdkToken) throws SsdkClientException {
        SsdkClient.Login login = SsdkClient.lookup(ssdkToken);
        if (login == null) {
            throw new SsdkClientException("not logged in");
        }
        String user = login.user;
        String domain = null;
        int at = user.indexOf('@');
        if (at > 0) {
            domain = user.substring(at + 1);
            user = user.substring(0, at);
        }
        this.auth = new NtlmPasswordAuthentication(domain, user, login.password);
    }

    public SambaClient(String domain, String user, String password) {
        this.auth = new NtlmPasswordAuthentication(domain, user, password);
    }

    private SmbFile file(String url) throws SsdkClientException {
        try {
            return new SmbFile(url, auth);
        } catch (IOException e) {
            throw new SsdkClientException(e);
        }
    }

    public boolean exists(String url) throws SsdkClientException {
        try {
            return file(url).exists();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public void makeDirectory(String url) throws SsdkClientException {
        try {
            file(url).mkdir();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public void makeFile(String url) throws SsdkClientException {
        try {
            file(url).createNewFile();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public boolean delete(String url) throws SsdkClientException {
        try {
            file(url).delete();
            return true;
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public boolean isFile(String url) throws SsdkClientException {
        try {
            return file(url).isFile();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public boolean isDirectory(String url) throws SsdkClientException {
        try {
            return file(url).isDirectory();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    public boolean isWritable(String url) throws SsdkClientException {
        try {
            return file(url).canWrite();
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    /**
     * The entries under a folder or server. types: "Type_Filesystem", "Type_Share" (the kinds
     * listed); skipAttributes: entries with any of "Attr_File" (not a folder), "Attr_System",
     * "Attr_Volume", "Attr_Hidden" are left out. The name pattern (may be null) is a jcifs
     * wildcard.
     */
    public SambaFile[] getFileList(String url, String pattern, Set types, Set skipAttributes) throws SsdkClientException {
        try {
            SmbFile[] entries = pattern == null ? file(url).listFiles() : file(url).listFiles(pattern);
            List<SambaFile> list = new ArrayList<SambaFile>();
            for (int i = 0; i < entries.length; i++) {
                SmbFile f = entries[i];
                int type = f.getType();
                if (types != null && !((type == SmbFile.TYPE_FILESYSTEM && types.contains("Type_Filesystem"))
                    || (type == SmbFile.TYPE_SHARE && types.contains("Type_Share")))) {
                    continue;
                }
                if (skipAttributes != null && type == SmbFile.TYPE_FILESYSTEM) {
                    int a = f.getAttributes();
                    if ((skipAttributes.contains("Attr_File") && (a & SmbFile.ATTR_DIRECTORY) == 0)
                        || (skipAttributes.contains("Attr_System") && (a & SmbFile.ATTR_SYSTEM) != 0)
                        || (skipAttributes.contains("Attr_Volume") && (a & SmbFile.ATTR_VOLUME) != 0)
                        || (skipAttributes.contains("Attr_Hidden") && (a & SmbFile.ATTR_HIDDEN) != 0)) {
                        continue;
                    }
                }
                list.add(new SambaFile(f.getPath()));
            }
            return list.toArray(new SambaFile[list.size()]);
        } catch (SmbException e) {
            throw new SsdkClientException(e);
        }
    }

    /** Copies the local file to parentUrl/name. */
    public void upload(String localPath, String parentUrl, String name, boolean overwrite) throws SsdkClientException {
        String target = parentUrl.endsWith("/") ? parentUrl + name : parentUrl + "/" + name;
        try {
            SmbFile dest = file(target);
            if (!overwrite && dest.exists()) {
                throw new SsdkClientException(target + " exists");
            }
            InputStream in = new FileInputStream(localPath);
            try {
                OutputStream out = new SmbFileOutputStream(dest);
                try {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SsdkClientException(e);
        }
    }
}
