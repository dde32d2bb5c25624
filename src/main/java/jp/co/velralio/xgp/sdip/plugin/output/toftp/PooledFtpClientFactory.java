/*
 * Keeps one shared pool of logged-in FTP and SFTP upload clients, keyed by login info, so jobs can
 * reuse connections. newFtpClient and newSftpClient pass a login callback to newClientImpl.
 * newClientImpl reuses an idle proxy for the same login info, or else drops that host's idle
 * connections and logs in afresh. Callers give clients back through returnTo, which keeps at most
 * two idle proxies per login info and logs out returns once five connections are counted. Pool
 * changes and the shared count happen while the clientPool lock is held.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 并发目标户的单例
 */
public final class PooledFtpClientFactory implements FtpClientFactory {
    // 单例实现
    private static FtpClientFactory instance = new PooledFtpClientFactory();
    // 连接池
    private Map clientPool = new Hashtable();
    // 最大连接数
    private static final int MAX_TOTAL_CONNS = 5;
    // 每个IP对应的空闲连接数
    private static final int MAX_CONNS_PER_HOST = 2;
    // 现有连接数
    private static int currentTotalConns = 0;

    /**
     * 构造方法
     */
    private PooledFtpClientFactory() {
    }

    /**
     * 创建PooledFtpClientFactory实例
     * @return 单例
     */
    public static synchronized FtpClientFactory getInstance() {
        return instance;
    }

    /**
     * 归还到连接池
     * @param proxy
     *            客户端
     * @param jobID
     *            作业ID
     */
    public void returnTo(FtpClientProxy proxy, String jobID) {
        // Locks the pool map itself, the monitor every pool method uses, so the count check and
        // the list update happen as one step.
        synchronized (clientPool) {
            // A proxy with no underlying client is neither pooled nor counted down.
            if (!proxy.hasClientExist()) {
                return;
            }
            // Resets the client first, so it is either pooled in reset state or logged out.
            proxy.initialUploadFtpClient();
            // The count covers lent-out and idle connections alike; for example, with the count at
            // 5 a return is logged out at once and the count drops to 4.
            if (currentTotalConns >= MAX_TOTAL_CONNS) {
                // 匹配连接数已达上限，则直接丢弃所借用的连接
                // 丢弃连接标示
                logout(proxy, jobID);
                currentTotalConns--;
                return;
            }
            // Idle proxies are grouped by the login info object, so reuse relies on its equals and
            // hashCode as used by Hashtable.
            List list = (List) clientPool.get(proxy.getLoginInfo());
            if (null == list) {
                List listTemp = new LinkedList();
                listTemp.add(proxy);
                clientPool.put(proxy.getLoginInfo(), listTemp);
            } else {
                // With two already idle for this login info, a third return is logged out and
                // uncounted.
                if (list.size() < MAX_CONNS_PER_HOST) {
                    list.add(proxy);
                } else {
                    // 丢弃连接标示
                    logout(proxy, jobID);
                    currentTotalConns--;
                }
            }
        }
    }

    /**
     * 获取FTP客户端
     * @param loginInfo
     * 目标户信息
     * @param jobID
     *            作业ID
     * @param option
     *            选项
     * @return FTP客户端
     * @throws FtpException
     *             异常
     */
    public UploadFtpClient newFtpClient(final FtpLoginInfo loginInfo, String jobID,
            final Map option) throws FtpException {
        // The callback defers the login until newClientImpl finds no idle client to reuse.
        return newClientImpl(new UploadFtpClientFactory() {
            public UploadFtpClient newUploadFtpClient() throws FtpException {
                CommonNetClientAdapter result = new CommonNetClientAdapter();
                result.login(loginInfo, jobID, option);
                return result;
            }
        }, loginInfo, loginInfo.getWorkingDir(), jobID);
    }

    /**
     * ftp客户端创建一个Sftp客户端
     * @param loginInfo
     *            登陆信息
     * @param jobID
     *            作业ID
     * @param option
     *            选项
     * @return 客户端
     * @throws FtpException
     *             异常
     */
    public UploadFtpClient newSftpClient(final SftpLoginInfo loginInfo, String jobID,
            final Map option) throws FtpException {
        return newClientImpl(new UploadFtpClientFactory() {
            public UploadFtpClient newUploadFtpClient() throws FtpException {
                SftpJschAdapter result = new SftpJschAdapter();
                result.login(loginInfo, jobID, option);
                return result;
            }
        }, loginInfo, loginInfo.getWorkingDir(), jobID);
    }

    /**
     * 关闭某IP上的所有连接
     * @param host
     *            IP地址
     * @param jobID
     *            作业ID
     */
    public void release4IP(String host, String jobID) {
        synchronized (clientPool) {
            for (Iterator iter = clientPool.values().iterator(); iter.hasNext();) {
                List list = (List) iter.next();
                int size = list.size();
                // Walks from the end so removing index i leaves the lower, not yet visited indices
                // in place.
                for (int i = size - 1; i >= 0; i--) {
                    FtpClientProxy proxy = (FtpClientProxy) list.get(i);
                    // The host match ignores case and can span several login infos that share one
                    // host.
                    if (host.equalsIgnoreCase(getHostFromLoginInfo(proxy.getLoginInfo()))) {
                        // 丢弃连接标示
                        logout(proxy, jobID);
                        list.remove(i);
                        currentTotalConns--;
                    }
                }
                // Empty lists are dropped through the iterator, since removing them through the
                // map would break the running iteration.
                if (list.size() == 0) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 从登陆信息获取IP地址
     * @param loginInfo
     *            登陆信息
     * @return IP地址
     */
    public String getHostFromLoginInfo(Object loginInfo) {
        String host = null;
        // Any login info that is not FtpLoginInfo is cast to SftpLoginInfo, so another type throws
        // ClassCastException.
        if (loginInfo instanceof FtpLoginInfo) {
            host = ((FtpLoginInfo) loginInfo).getHost();
        } else {
            host = ((SftpLoginInfo) loginInfo).getHost();
        }
        return host;
    }

    /**
     *  关闭执行登出处理
     * @param proxy
     * 代理
     * @param jobID
     * 作业ID
     */
    public void logout(FtpClientProxy proxy, String jobID) {
        // A failed logout is written to the error log and swallowed, so callers that drop proxies
        // carry on.
        try {
            proxy.doLogout(jobID);
        } catch (FtpException e) {
            ExceptionHandler
            .writeError("PooledFtpClientFactory",
                    "releaseAll", 54030005,
                    "Not all connect thread release successfully" + e.toString(),
                    jobID);
        }
    }

    /**
     * 关闭所有连接
     * @param jobID
     * 作业ID
     */
    public void releaseAll(String jobID) {
        synchronized (clientPool) {
            for (Iterator iterIP = clientPool.values().iterator(); iterIP.hasNext();) {
                List list = (List) iterIP.next();
                for (Iterator iterProxy = list.iterator(); iterProxy.hasNext();) {
                    FtpClientProxy proxy = (FtpClientProxy) iterProxy.next();
                    logout(proxy, jobID);
                }
            }
            // After every idle proxy is logged out, the map and the shared count are both reset.
            clientPool.clear();
            currentTotalConns = 0;
        }
    }

    /**
     * 关闭所有连接
     * @param jobID
     * 作业ID
     */
    protected void finalize(String jobID) {
        // Taking a jobID makes this an overload rather than an override of Object.finalize, so it
        // runs only when called directly.
        releaseAll(jobID);
    }

    /**
     * 创建一个新的客户端
     * @param factory
     *            客户端工厂
     * @param loginInfo
     *            登陆信息
     * @param path
     *            路径
     * @param jobID
     *            作业ID
     * @return 客户端
     * @throws FtpException
     *             异常
     */
    private UploadFtpClient newClientImpl(UploadFtpClientFactory factory, Object loginInfo,
            String path, String jobID) throws FtpException {
        synchronized (clientPool) {
            UploadFtpClient client = null;
            List list = (List) clientPool.get(loginInfo);
            // An empty list left behind by earlier borrows is treated like a missing one.
            if (null == list || list.size() < 1) {
                // Before a fresh login, every idle proxy on the same host, whatever its login
                // info, is logged out and uncounted.
                release4IP(getHostFromLoginInfo(loginInfo), jobID);
                client = factory.newUploadFtpClient();
                // A null from the callback gets one more attempt; the result is wrapped either
                // way.
                if (null == client) {
                    client = factory.newUploadFtpClient();
                }
                // Wraps the raw client in a proxy bound to this factory and the login info, the
                // form returnTo expects.
                client = new FtpClientProxy(this, client, loginInfo);
                client.curPath = path;
                // The count rises only on a fresh login; a reused proxy was counted when it was
                // created.
                currentTotalConns++;
                return client;
            }
            // Takes the oldest idle proxy; the list stays in the map even if this empties it.
            client = (UploadFtpClient) list.remove(0);
            // Reconnects if needed before the directory is changed.
            client.doCheckReconnect("", jobID);
            // 初始化客户端
            boolean isSuccess = false;
            // If changing or initialising the working directory throws, the finally block logs the
            // proxy out and the exception propagates, so the proxy is neither returned nor pooled.
            try {
                client.changeWorkingDir(path, jobID);
                client.initWorkingDir(path);
                isSuccess = true;
            } finally {
                if (!isSuccess) {
                    logout((FtpClientProxy) client, jobID);
                }
            }
            client.curPath = path;
            return client;
        }
    }

    /**
     * 客户端工厂定义
     */
    private interface UploadFtpClientFactory {
        /**
         * 创建客户端
         * @return FTP客户端
         * @throws FtpException
         *             异常
         */
        UploadFtpClient newUploadFtpClient() throws FtpException;
    }
}
