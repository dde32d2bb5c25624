/*
 * Stand-in for the device SDK's SMB directory entry: its full smb:// path.
 */
package jp.co.velralio.ssdk.samba;

public class SambaFile {

    private final String path;

    public SambaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
