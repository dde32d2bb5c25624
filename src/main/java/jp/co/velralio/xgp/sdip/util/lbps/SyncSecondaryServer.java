package jp.co.velralio.xgp.sdip.util.lbps;

/**
 * Copies this server's settings to the secondary servers (GlobalConfiguration local.secondary.secondary-servers).
 */
public final class SyncSecondaryServer extends AbstractSyncServer {

    private static final SyncSecondaryServer INSTANCE = new SyncSecondaryServer();

    private SyncSecondaryServer() {
    }

    public static SyncSecondaryServer getInstance() {
        return INSTANCE;
    }

    protected String getWorkFolderName() {
        // A separate folder keeps these files apart from the load-balance ones, so the two kinds
        // never overwrite each other.
        return "secondary";
    }
}
