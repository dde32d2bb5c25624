/*
 * Lets a caller try the KDCs of one Kerberos realm one at a time by pointing the JDK at a
 * rewritten krb5.conf for each attempt. The constructor reads the realm's kdc entries from the
 * configured krb5.conf, pools and orders them through IPAddressUtil, and fixes a per-instance
 * temporary directory and start time. The caller checks hasNext(), calls setup() to write a file
 * naming the next KDC and make it the active JDK configuration, and on failure asks isTimeout()
 * whether to give up. updateValidIps() reports the KDC from the latest setup(), and terminate()
 * removes the temporary files. setup() changes JVM-wide system properties, so the active
 * configuration is shared by the whole process.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;

import org.apache.commons.io.FileUtils;

import sun.security.krb5.Config;

public class KrbConfUpdater {
    /**
     * Ordered KDC entries built once by the constructor; setup() uses them in order, and kdcIndex
     * is the position of the next unused one.
     */
    private String[] kdcs;

    private int kdcIndex;

    private final String realm;

    private final File tempDir;

    /**
     * Set once in the constructor, so isTimeout() measures time across all attempts, not per KDC.
     */
    private long startTime;

    /**
     * Read when the instance is created, 90000 ms by default; because setup() sets
     * xgp.auth.timeout to 20000, instances created after any setup() in the process get 20000 ms
     * unless the property is set again.
     */
    private long timeoutMillis = Long.parseLong(System.getProperty("xgp.auth.timeout", "90000"));

    public KrbConfUpdater(String targetRealm) throws IOException {
        if (targetRealm == null) {
            throw new IllegalArgumentException("realm must be not null.");
        }
        this.realm = targetRealm;
        File origKrb5Conf = new File(DelegationConfiguration.getKrb5confPath());
        // readKdcs throws IOException when the realm has no kdc lines, so no instance is created
        // without at least one original entry.
        String[] orgKdcs = readKdcs(origKrb5Conf, targetRealm);
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < orgKdcs.length; i++) {
            // Entries from every original kdc value are pooled before sorting; if two kdc lines
            // yield two entries each, kdcs has length 4 and hasNext() allows four setup() calls.
            keys
                .addAll(Arrays.asList(IPAddressUtil.getAllByName(orgKdcs[i], targetRealm)));
        }
        kdcs = IPAddressUtil.sort(keys.toArray(new String[0]), targetRealm);
        if (DelegationConfiguration._DEBUG) {
            System.out.println(new StringBuffer().append("all kdcs of realm [").append(
                targetRealm).append("] = ").append(Arrays.asList(kdcs)).toString());
        }
        // The random UUID keeps the files of separate instances apart; the directory itself is
        // only created when setup() writes its first file.
        this.tempDir = new File(new StringBuffer().append(
            System.getProperty("xgp.dataPath")).append("/tmp/sso/").append(
            UUIDGenerator.getInstance().generateRandomBasedUUID()).toString());
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the realm of the first KerberosPrincipal the subject's principal set yields, or null
     * if it has none.
     */
    public static String getRealm(Subject subject) {
        Iterator it = subject.getPrincipals(KerberosPrincipal.class).iterator();
        if (it.hasNext()) {
            KerberosPrincipal principal = (KerberosPrincipal)it.next();
            return principal.getRealm();
        }
        return null;
    }

    /**
     * Returns everything after the first '@', e.g. "user@REALM" gives "REALM"; a name ending in
     * '@' gives an empty string, and null or a name without '@' gives null.
     */
    public static String getRealm(String userName) {
        if (userName == null || userName.indexOf('@') == -1) {
            return null;
        }
        else {
            return userName.substring(userName.indexOf('@') + 1);
        }
    }

    /**
     * Precondition: hasNext() is true; otherwise the array access fails inside the try and is only
     * logged. Failures are logged, never thrown, and a failed rewrite leaves
     * java.security.krb5.conf unchanged.
     */
    public void setup() {
        File origKrb5Conf = new File(DelegationConfiguration.getKrb5confPath());
        // When the original file is missing nothing is written and kdcIndex does not advance.
        if (origKrb5Conf.isFile()) {
            if (DelegationConfiguration._DEBUG) {
                System.out.println(new StringBuffer().append(
                    origKrb5Conf.getAbsolutePath()).append(" exists.").toString());
            }
            // The file is named after the index before it is incremented, so successive attempts
            // write 0.conf, 1.conf and so on.
            File conf = new File(new StringBuffer().append(
                tempDir.getAbsolutePath()).append("/").append(kdcIndex).append(".conf")
                    .toString());
            try {
                // kdcIndex++ is evaluated before the call, so the index advances even when
                // rewriting fails and the next setup() moves on to the next KDC.
                rewriteKrb5Conf(origKrb5Conf, conf, realm, kdcs[kdcIndex++]);
                // set system property
                System.setProperty("java.security.krb5.conf", conf.getAbsolutePath());
                // This changes the value that later instances read for timeoutMillis, not the
                // value of this instance.
                System.setProperty("xgp.auth.timeout", String.valueOf(20000L));
                // Config.refresh() makes the JDK Kerberos code reload its settings from the file
                // just named; without it the previously loaded configuration stays in use.
                Config.refresh();
            }
            catch (Exception e) {
                SystemLog
                    .writeError(null,
                        "",
                        KrbConfUpdater.class.getName(),
                        "setup",
                        0,
                        new StringBuffer().append("Failed to create krb5.conf: ").append(
                            conf).append(e).toString());
                return;
            }
        }
        else {
            SystemLog
                .writeError(null,
                    "",
                    KrbConfUpdater.class.getName(),
                    "setup",
                    0,
                    new StringBuffer().append(origKrb5Conf.getAbsolutePath()).append(
                        " does not exist.").toString());
        }
    }

    /**
     * True while some KDC has not yet been passed to setup(); with four entries it turns false
     * after the fourth setup().
     */
    public boolean hasNext() {
        if (kdcs.length > kdcIndex) {
            return true;
        }
        return false;
    }

    /**
     * Copies the original krb5.conf to a new file, replacing the kdc entries in the
     * [realms] section with a single kdc.
     */
    private static void rewriteKrb5Conf(File originalKrb5Conf, File newKrb5Conf,
        String domain, String kdc) throws IOException {
        // The whole new file is built in memory before anything is written, so a read failure
        // leaves newKrb5Conf untouched.
        StringBuffer newKrb5ConfString = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(originalKrb5Conf));
            String line;
            // Lines up to and including the [realms] header are copied unchanged; the header match
            // ignores case and surrounding spaces.
            while ((line = reader.readLine()) != null) {
                if ("[realms]".equalsIgnoreCase(line.trim())) {
                    newKrb5ConfString.append(line).append("\n");
                    break;
                }
                else {
                    newKrb5ConfString.append(line).append("\n");
                }
            }
            // Each pass copies lines and stops at a section header, at a line starting with the
            // target realm, or at any line after which ip is not the empty string (null counts as
            // not empty), then rewrites the kdc lines that follow.
            while (line != null) {
                String ip = null;
                boolean existsKdc = false;
                while (((line = reader.readLine()) != null)) {
                    newKrb5ConfString.append(line).append("\n");
                    if (((line.trim().startsWith("[") && line.trim().endsWith("]")) || line
                        .trim().startsWith(domain.trim()))) {
                        break;
                    }
                    // For a "NAME = {" line, ip becomes IPAddressUtil.getFirstHost(NAME); the
                    // target realm's line stops the loop before this, so there ip is still null or
                    // empty.
                    if (line.length() > 1 && line.indexOf('=') != -1
                        && line.indexOf('{') != -1) {
                        ip = IPAddressUtil.getFirstHost(line.substring(0,
                            line.indexOf('=')).trim());
                    }
                    // only entries whose first host resolves to an empty string are skipped
                    if (!"".equals(ip)) {
                        break;
                    }
                }
                // a new section header ends the [realms] section; the rest is copied as is
                if (line == null
                    || ((line.trim().startsWith("[") && line.trim().endsWith("]")))) {
                    break;
                }
                // Inside the block, the first kdc line becomes a single kdc entry keeping its "kdc
                // =" or "kdc=" spelling, later kdc lines are dropped, other lines are copied, and
                // a line ending in '}' closes the block.
                while ((line = reader.readLine()) != null) {
                    String trimedLine = line.trim();
                    if (trimedLine.endsWith("}")) {
                        newKrb5ConfString.append(line).append("\n");
                        break;
                    }
                    else if (trimedLine.toLowerCase().startsWith("kdc =")
                        || trimedLine.toLowerCase().startsWith("kdc=")) {
                        if (!existsKdc) {
                            String head = "kdc =";
                            if (trimedLine.toLowerCase().startsWith("kdc=")) {
                                head = "kdc=";
                            }
                            // With ip null or empty, as at the target realm's line, the entry
                            // becomes the canonical host name of the KDC chosen in setup();
                            // otherwise it is the ip found for that block's realm name.
                            if (ip == null || "".equals(ip)) {
                                newKrb5ConfString
                                    .append(head)
                                    .append(" ")
                                    .append(IPAddressUtil.getCanonicalHostName(kdc))
                                    .append("\n");
                            }
                            else {
                                newKrb5ConfString.append(head).append(" ").append(ip)
                                    .append("\n");
                            }
                            existsKdc = true;
                        }
                        continue;
                    }
                    else {
                        newKrb5ConfString.append(line).append("\n");
                        continue;
                    }
                }
            }
            // Whatever follows the last processed block or section header is copied unchanged.
            while ((line = reader.readLine()) != null) {
                newKrb5ConfString.append(line).append("\n");
            }
        }
        catch (Throwable e) {
            SystemLog
                .writeError(
                    null,
                    "",
                    KrbConfUpdater.class.getName(),
                    "updateKrb5Conf",
                    0,
                    new StringBuffer().append(
                        "[updateKrb5Conf] Failed to update krb5.conf. Error occured when reading from originalKrb5Conf: ").append(
                        originalKrb5Conf).append(e).toString());
            // Any Throwable, including runtime errors from IPAddressUtil, becomes an IOException
            // that carries only the message.
            throw new IOException(e.getMessage());
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            // An existing file is replaced; otherwise missing parent directories, such as the
            // per-instance temp directory on the first setup(), are created.
            if (newKrb5Conf.exists()) {
                newKrb5Conf.delete();
            }
            else if (!newKrb5Conf.getParentFile().exists()) {
                newKrb5Conf.getParentFile().mkdirs();
            }
            writer = new BufferedWriter(new FileWriter(newKrb5Conf));
            // Drops the last character, the trailing newline; an empty original leaves an empty
            // buffer, so substring(0, -1) throws and is reported as IOException.
            writer
                .write(newKrb5ConfString.substring(0, newKrb5ConfString.length() - 1));
        }
        catch (Throwable e) {
            SystemLog
                .writeError(
                    null,
                    "",
                    KrbConfUpdater.class.getName(),
                    "updateKrb5Conf",
                    0,
                    new StringBuffer().append(
                        "[updateKrb5Conf] Failed to update krb5.conf. Error occured when writing to newKrb5Conf: ").append(
                        newKrb5Conf).append(e).toString());
            throw new IOException(e.getMessage());
        }
        finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips to [realms], then to the first line starting with the realm name, then collects kdc
     * values until a line ending in '}'; "  kdc = host1" adds "host1". A missing realm or one
     * without kdc lines ends in IOException.
     */
    private static String[] readKdcs(File krb5Conf, String domain)
        throws IOException {
        List<String> kdcs = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(krb5Conf));
            String line;
            while ((line = reader.readLine()) != null) {
                if ("[realms]".equalsIgnoreCase(line.trim())) {
                    break;
                }
            }
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith(domain.trim())) {
                    break;
                }
            }

            while ((line = reader.readLine()) != null) {
                String trimedLine = line.trim();
                if (trimedLine.endsWith("}")) {
                    break;
                }
                else if (trimedLine.toLowerCase().startsWith("kdc =")
                    || trimedLine.toLowerCase().startsWith("kdc=")) {
                    String head = "kdc =";
                    if (trimedLine.toLowerCase().startsWith("kdc=")) {
                        head = "kdc=";
                    }
                    kdcs.add(trimedLine.substring(head.length()).trim());
                }
            }
        }
        catch (Throwable e) {
            SystemLog
                .writeError(
                    null,
                    "",
                    KrbConfUpdater.class.getName(),
                    "updateKrb5Conf",
                    0,
                    new StringBuffer().append("[getKdc] Failed to getKdc in realm [").append(
                        domain).append("]. Error occured when ").append(
                        "reading from krb5Conf: ").append(krb5Conf).append(e).toString());
            throw new IOException(e.getMessage());
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (kdcs.isEmpty()) {
            SystemLog
                .writeError(
                    null,
                    "",
                    KrbConfUpdater.class.getName(),
                    "updateKrb5Conf",
                    0,
                    new StringBuffer().append("[getKdc] kdc in realm [").append(domain)
                        .append("] not found from krb5Conf: ").append(krb5Conf)
                        .toString());
            throw new IOException(new StringBuffer().append(
                "kdc in realm [").append(domain).append("] not found from krb5Conf: ")
                .append(krb5Conf).toString());
        }
        return kdcs.toArray(new String[0]);
    }

    /**
     * True when the cause is a ConnectException or UnknownHostException, when the message contains
     * both "time" and "out" (e.g. "Receive timed out"), or when more than timeoutMillis have
     * passed since construction; with 90000 ms, any call 95 s after construction returns true. ex
     * must not be null.
     */
    public boolean isTimeout(Exception ex) {
        long now = System.currentTimeMillis();
        long t = now - startTime;
        if (DelegationConfiguration._DEBUG) {
            System.out.println(new StringBuffer().append("isTimeout() - ").append(t)
                .toString());
        }
        boolean result = false;
        Throwable t2 = ex.getCause();
        if (t2 != null) {
            result = (t2 instanceof ConnectException || t2 instanceof UnknownHostException);
        }
        if (!result) {
            String message = ex.getMessage();
            result = (message != null && message.indexOf("time") != -1 && message
                .indexOf("out") != -1);
        }
        if (!result) {
            result = (t > timeoutMillis);
        }
        return result;
    }

    /**
     * Removes the temp directory with every generated .conf; in debug mode the files stay. Errors,
     * including a directory never created, are ignored, and java.security.krb5.conf is not reset.
     */
    public void terminate() {
        try {
            if (!DelegationConfiguration._DEBUG) {
                FileUtils.forceDelete(tempDir);
            }
        }
        catch (IOException e) {
            // ignore
        }
    }

    /**
     * Reports the KDC used by the latest setup(); it must follow at least one setup(), since with
     * kdcIndex 0 the index -1 throws ArrayIndexOutOfBoundsException.
     */
    public void updateValidIps() {
        IPAddressUtil.updateValidIps(kdcs[kdcIndex - 1], realm);
    }
}
