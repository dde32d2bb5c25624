package jp.co.velralio.xgp.sdip.util.lbps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestSetter;
import jp.co.velralio.xgp.sdip.admin.java.SyncConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.Messenger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.FileUtils;

/**
 * Client of the SyncService profile sync (/getVersion, then /sync) that copies this server's
 * settings to other servers. The files are made once by {@link #compressSyncFiles()} and then
 * sent to each server by {@link #syncServerSetting(Map)}.
 */
public abstract class AbstractSyncServer {

    /** Format version of the settings this build writes: DistSettingUtil converts nothing. */
    private static final long DATA_VERSION = 2L;

    /** Zipper key of the plug-in miscellaneous settings (SyncService unpacks misc.zip with it). */
    private static final String ZIPPER_KEY_MISC = "devsync";

    /**
     * @return folder, under xgp.dataPath, where the files for this kind of server are made
     */
    protected abstract String getWorkFolderName();

    /**
     * Makes the files to send: the distribution settings (a zip per System item, with all its
     * descendants) and the plug-in miscellaneous settings (misc.zip).
     *
     * @throws Exception the files could not be made
     */
    public synchronized void compressSyncFiles() throws Exception {
        // Both public methods lock this instance, so a sync on the same instance cannot list the
        // folder while compressSyncFiles is deleting and rebuilding it.
        File dir = getWorkFolder();
        // Deleting first leaves only this run's files in the folder. Every file in it is uploaded
        // by syncServerSetting, so a leftover file from an earlier run would be sent too.
        FileUtils.deleteDirectory(dir);
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        DistSetting distSetting = ((DistSettingManager) InstanceProvider
                .getInstance("DistSettingManager")).createDistSetting();
        // Each System item UUID gives its own zip in dir, so a setting with no System items still
        // produces misc.zip alone.
        List systems = distSetting.getItemUUIDList(DistSettingConsts.ItemType.SYSTEM);
        for (int i = 0; i < systems.size(); i++) {
            DistSettingUtil.getInstance().createZip(dir.getAbsolutePath(), (String) systems.get(i),
                    false, null, DATA_VERSION);
        }
        Zipper.compress(ZIPPER_KEY_MISC, new File(dir, "misc.zip").getAbsolutePath());
    }

    /**
     * Sends the files to one server.
     *
     * @param param "SyncServerName": base URL of the server (e.g. http://host:8080/gsnx);
     *            "autoReboot": "true" to let it reboot after the sync
     * @throws Exception the server could not be reached or refused the sync
     */
    public synchronized void syncServerSetting(Map param) throws Exception {
        String base = (String) param.get("SyncServerName");
        String serviceUrl = base + SyncConsts.SYNC_SERVICE_PATH;

        // counter and public key of the server
        String version = post(serviceUrl + "/getVersion");
        String counter = Messenger.tagValue(version, SyncConsts.TAG_COUNTER);
        String exponent = Messenger.tagValue(version, SyncConsts.TAG_EXPONENT);
        String modulus = Messenger.tagValue(version, SyncConsts.TAG_MODULUS);
        // All three values are needed to build the credential, so a missing one stops the sync
        // before anything is uploaded.
        if (counter == null || exponent == null || modulus == null) {
            throw new HttpException("[" + serviceUrl + "] no version information");
        }

        // The host name goes into the request twice: in clear as the device ID, and inside the
        // credential joined with the counter as name/counter. For example, host srv1 and counter 7
        // encrypt "srv1/7".
        String deviceId = InetAddress.getLocalHost().getHostName();
        byte[] cred = CryptUtil.encryptByPeerPublicKey(CryptUtil.toByteArray(modulus),
                CryptUtil.toByteArray(exponent), deviceId + "/" + counter);
        String request = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>")
                .append(element(SyncConsts.TAG_DEVICE_ID, deviceId))
                .append(element(SyncConsts.TAG_CRED, CryptUtil.toHexString(cred)))
                .append("</request>").toString();

        Map properties = new HashMap();
        // String.valueOf turns a missing autoReboot into the text "null", which is not "true".
        properties.put("autoReboot", String.valueOf(param.get("autoReboot")));
        RpcRequestSetter rpc = new RpcRequestSetter();
        rpc.init();
        rpc.addValueByString(SyncConsts.APPLICATION_ID, SyncConsts.XG_APPLICATION_ID);
        rpc.addValueByMap(SyncConsts.PROPERTIES, properties);
        ByteArrayOutputStream rpcBody = new ByteArrayOutputStream();
        rpc.persist(rpcBody);

        // listFiles gives null when the folder does not exist, which is the case if
        // compressSyncFiles never ran or failed before mkdirs.
        File[] files = getWorkFolder().listFiles();
        if (files == null) {
            throw new IOException("No sync files: run compressSyncFiles first");
        }
        // The two fixed parts come first, request and then properties. Each file follows with its
        // file name as the part name. With three zips plus misc.zip there are six parts.
        Part[] parts = new Part[files.length + 2];
        parts[0] = new StringPart("request", request, "UTF-8");
        parts[1] = new StringPart(SyncConsts.PROPERTIES, rpcBody.toString("UTF-8"), "UTF-8");
        for (int i = 0; i < files.length; i++) {
            parts[i + 2] = new FilePart(files[i].getName(), files[i]);
        }

        PostMethod post = new PostMethod(serviceUrl + "/sync");
        try {
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            int status = new HttpClient().executeMethod(post);
            String response = post.getResponseBodyAsString();
            // Success needs both HTTP 200 and an isSuccess tag of exactly "true". A 200 with any
            // other body still throws.
            if (status != 200 || response == null
                    || !"true".equals(Messenger.tagValue(response, SyncConsts.TAG_IS_SUCCESS))) {
                throw new HttpException("[" + serviceUrl + "] sync refused: HTTP " + status);
            }
        } finally {
            post.releaseConnection();
        }
    }

    private File getWorkFolder() {
        // If xgp.dataPath is unset, the parent is null and the folder resolves relative to the
        // working directory as tmp/lbps/<name>.
        return new File(new File(System.getProperty("xgp.dataPath"), "tmp/lbps"), getWorkFolderName());
    }

    /**
     * The POST carries no body, and any status other than 200 throws before the body is read.
     */
    private static String post(String url) throws IOException {
        PostMethod method = new PostMethod(url);
        try {
            int status = new HttpClient().executeMethod(method);
            if (status != 200) {
                throw new HttpException("[" + url + "] HTTP " + status);
            }
            return method.getResponseBodyAsString();
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * The value is inserted without escaping, so it must not contain markup characters. The hex
     * credential never does.
     */
    private static String element(String tag, String value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }
}
