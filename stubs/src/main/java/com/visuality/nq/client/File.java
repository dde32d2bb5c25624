/*
 * Stand-in for the NQ SMB2/3 client library (a remote file (or a new folder)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import java.util.EnumSet;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;

import com.visuality.nq.common.Buffer;
import com.visuality.nq.common.NqException;

public class File {

    /** Open parameters: whether a folder is made (access, share access and disposition are not used). */
    public static class Params {
        public boolean isDirectory;

        public Params(int access, int shareAccess, int disposition, boolean isDirectory) {
            this.isDirectory = isDirectory;
        }
    }

    /** File information: Windows FILE_ATTRIBUTE_* bits. */
    public static class Info {
        public int attributes;

        public Info(int attributes) {
            this.attributes = attributes;
        }
    }

    private com.hierynomus.smbj.share.File file;
    private long position = 0;

    /**
     * Opens (creating or truncating) the file, or, with Params.isDirectory, makes the folder.
     */
    public File(Mount mount, String name, Params params) throws NqException {
        try {
            if (params != null && params.isDirectory) {
                mount.getShare().mkdir(mount.path(name));
                file = null;
            } else {
                file = mount.getShare().openFile(mount.path(name), EnumSet.of(AccessMask.GENERIC_READ, AccessMask.GENERIC_WRITE),
                    EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL), SMB2ShareAccess.ALL,
                    SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
            }
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }

    /** Writes at the current position. */
    public void write(Buffer buffer) throws NqException {
        write(buffer, position);
    }

    public void write(Buffer buffer, long offset) throws NqException {
        if (file == null) {
            throw new NqException("not an open file", -1);
        }
        try {
            file.write(buffer.data, offset, buffer.offset, buffer.dataLen);
            position = offset + buffer.dataLen;
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }

    public void close() throws NqException {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            throw Client.toNq(e);
        } finally {
            file = null;
        }
    }

    /** Deletes the file, or the (empty) folder. */
    public static void delete(Mount mount, String name) throws NqException {
        try {
            String p = mount.path(name);
            if (mount.getShare().folderExists(p)) {
                mount.getShare().rmdir(p, false);
            } else {
                mount.getShare().rm(p);
            }
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }

    /** The file's information; an error when it is not there. */
    public static Info getInfo(Mount mount, String name) throws NqException {
        try {
            FileAllInformation i = mount.getShare().getFileInformation(mount.path(name));
            return new Info((int) i.getBasicInformation().getFileAttributes());
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }
}
