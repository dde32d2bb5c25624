package jp.co.velralio.xgp.sdip.util.lbps;

/**
 * Copies this server's settings to the load-balance servers (GlobalConfiguration local.load-balancing.load-balance-servers).
 */
public final class SyncLoadBalanceServer extends AbstractSyncServer {

    /**
     * The single eager instance means every load-balance sync shares one lock and one work folder.
     */
    private static final SyncLoadBalanceServer INSTANCE = new SyncLoadBalanceServer();

    private SyncLoadBalanceServer() {
    }

    public static SyncLoadBalanceServer getInstance() {
        return INSTANCE;
    }

    protected String getWorkFolderName() {
        return "load-balance";
    }
}
