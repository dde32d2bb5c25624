package jp.co.velralio.xgp.common.log.appender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.appender.remote.RemoteSyslog;
import jp.co.velralio.xgp.common.log.appender.ringfile.RingFile;
import jp.co.velralio.xgp.common.log.appender.ringfile.Synchronizer;
import jp.co.velralio.xgp.common.log.types.SyslogCtrl;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.pal.XGPRuntime;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Special log4j Appender that does not block application code when performing
 * an actual file I/O. This Appender can be used only for low frequency logging
 * such as Syslog.
 */
public class AsyncRingFileSyslogAppender extends AppenderSkeleton {
    /**
     * System log auto delete mode key in global configuration.
     */
    private String autoDeleteKey =
        "system-settings.systemlog.auto-delete-mode";

    /**
     * System log max size key in global configuration.
     */
    private String maxSizeKey =
        "system-settings.systemlog.max-size";

    /**
     * Remote sites key in global configuration.
     */
    private String remoteSitesKey =
        "common.remoteSites";

    /**
     * Key to check this system is in secondary mode.
     */
    private String isSecondaryKey =
        "local.secondary.is-secondary-server";

    /**
     * @see #isSecondaryKey
     */
    private String primaryURLKey =
        "local.secondary.primary-server-url";

    /**
     * @see #isSecondaryKey
     */
    private String secondaryServersKey =
        "local.secondary.secondary-servers";

    /**
     * Key of the maximum number of cached logs in memory for the log collection.
     */
    private String cacheMaxSizeKey =
        "system-settings.systemlog.cache-max-size";

    /**
     * Global configuration object.
     */
    private GlobalConfiguration configuration = null;

    /**
     * Log writers.
     */
    private SyslogWriter[] writers = null;

    /**
     * Log messages that are yet be written.
     */
    private ArrayList pendingLogs = new ArrayList();

    /**
     * Log synchronizer thread.
     */
    private Synchronizer synchronizer = null;

    /**
     * Write interval in millisecond. Default is 5 seconds.
     */
    private long syncInterval = 5000;

    /**
     * Path name of data file (relative to xgp.dataPath
     * system property).
     */
    private String storagePath = "logs/syslog";

    /**
     * Path name for lock file (relative to xgp.installPath
     * system property).
     */
    private String lockPath = "tmp";

    /**
     * Maximum number of cached log in memory for the log collection.
     */
    private static long cacheMaxSize = 1000;

    /**
     * Buffer for the log collection.
     * 0: For local device log.
     * 1: For secondary server's log.
     */
    private ArrayList[] buffers = new ArrayList[2];

    /**
     * Log level key in global configuration.
     */
    private String logLevelKey = "tmp.log4j.level";

    /**
     * Returns false since this Appender does not use any Layout.
     * 
     * @return false
     */
    public boolean requiresLayout() {
        return false;
    }

    /**
     * Specifies the sync interval of this appender in milliseconds.
     * 
     * @param value Interval in millisecond.
     */
    public void setSyncInterval(String value) {
        if (null != value) {
            syncInterval = Long.valueOf(value).longValue();
        }
    }

    /**
     * Sets data file path of this appender.
     * 
     * @param path path name of data file.
     */
    public void setStoragePath(String path) {
        if ((null != path) && (path.length() > 0)) {
            storagePath = path;
        }
    }

    /**
     * Sets lock file path of this appender.
     * 
     * @param path path name of lock file.
     */
    public void setLockPath(String path) {
        if ((null != path) && (path.length() > 0)) {
            lockPath = path;
        }
    }

    /**
     * Sets "auto delete" key in global configuration.
     * 
     * @param key "auto delete" key.
     */
    public void setAutoDeleteKey(String key) {
        autoDeleteKey = key;
    }

    /**
     * Sets "max size" key in global configuration.
     * 
     * @param key "max size" key.
     */
    public void setMaxSizeKey(String key) {
        maxSizeKey = key;
    }

    /**
     * Sets "remote sites" key in global configuration.
     * 
     * @param key "remote sites" key.
     */
    public void setRemoteSitesKey(String key) {
        remoteSitesKey = key;
    }

    /**
     * @see #isSecondaryKey
     */
    public void setIsSecondaryKey(String key) {
        isSecondaryKey = key;
    }

    /**
     * @see #primaryURLKey
     */
    public void setPrimaryURLKey(String key) {
        primaryURLKey = key;
    }

    /**
     * Performs some initialization for the synchronizers.
     */
    public void activateOptions() {
        // The local-device buffer always exists; the secondary buffer stays null until
        // ensureWriters or reconfigure creates a secondary writer, so index i of buffers always
        // pairs with index i of writers.
        buffers[0] = new ArrayList();
        buffers[1] = null;

        synchronizer = new Synchronizer(this, syncInterval);

        // The hook captures the synchronizer at registration time, so it can still stop that
        // thread after close() has set the field to null.
        XGPRuntime.addShutdownHook(new Thread() {
            private Synchronizer synchronizer;

            {
                synchronizer = getSynchronizer(AsyncRingFileSyslogAppender.this);
            }

            public final void run() {
                // Stop synchronizer
                synchronizer.halt();
                synchronizer.interrupt();
            }
        });

        // Start synchronizer.
        synchronizer.start();
    }

    /**
     * Performs lazy initialization of this appender.
     * 
     * Note that this method performs possibly __long running__ I/O. 
     * 
     * @return true if everything ready for write, false otherwise.
     */
    private synchronized boolean ensureWriters() {
        // Returning early once writers is set means a failed primary writer is retried on every
        // append, since writers stays null until both writers are built.
        if (null != writers) {
            // Already initialized
            return true;
        } else try {
            if (null == configuration) {
                configuration = GlobalConfigurationFactory.getInstance();
            }

            // The configured cache limit replaces the static default of 1000 and is shared by
            // every instance of this appender.
            cacheMaxSize = configuration.getLong(cacheMaxSizeKey, 1000);

            // Writers are built in a local array and published to the field only after both are
            // ready, so append never sees a half-built array.
            SyslogWriter[] writers = new SyslogWriter[2];
            // Create primary log writer
            writers[0] = createPrimaryWriter();
            if (null == writers[0]) {
                return false;
            }

            // Create secondary log writer
            //  (may return null in some case)
            writers[1] = createSecondaryWriter();

            // A secondary buffer only exists when a secondary writer does, keeping sync from
            // queueing logs nobody will write.
            buffers[1] = (writers[1] != null) ? new ArrayList() : null;
            this.writers = writers;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Creates primary log writer.
     * 
     * @return Initialized primary log writer or null if error occurs.
     */
    private SyslogWriter createPrimaryWriter() {
        SyslogWriter primaryWriter = null;
        try {
            String storagePath = System.getProperty("xgp.dataPath")
                + this.storagePath;

            String lockPath = System.getProperty("xgp.installPath")
                + this.lockPath;

            boolean autoDelete = configuration.getBoolean(autoDeleteKey, false);

            // Get remote sites from global configuration.
            String[] sites = configuration.getStringArray(remoteSitesKey, null);
            // A non-empty remote site list makes the primary writer remote and skips the local
            // ring file entirely.
            if ((null != sites) && (0 != sites.length)) {
                // Create remote writer if remote syslog is enabled.
                primaryWriter = new RemoteSyslog(sites, storagePath + "/remote", false);
            } else {
                RingFile ringFile = new RingFile(storagePath, "syslog", "csv", lockPath, "SYSLOG_LOCK");
                try {
                    // Create ring file if remote syslog is disabled.
                    ringFile.init(false, !(autoDelete));

                    if (autoDelete) {
                        // Try resize it.
                        try {
                            // A failed resize is ignored, leaving the ring file usable at whatever
                            // size init gave it.
                            ringFile.resize((int)(configuration.getLong(maxSizeKey)));
                        } catch (Exception e) {
                            // Do nothing here.
                        }
                    }
                } catch (Exception e) {
                    // Any failure during init discards the ring file, so the method returns null
                    // and ensureWriters reports not ready.
                    ringFile = null;
                }

                primaryWriter = ringFile;
            }
        } catch (Exception e) {
            primaryWriter = null;
        }

        return primaryWriter;
    }

    /**
     * Creates secondary log writer.
     * 
     * @return Initialized secondary log writer or null if no target is configured.
     *         null will also be returned if error occurs.
     */
    private SyslogWriter createSecondaryWriter() {
        RemoteSyslog secondaryWriter = null;

        try {
            boolean isSecondary = configuration.getBoolean(isSecondaryKey, false);
            // A secondary server forwards to its primary, while a primary forwards to its list of
            // secondary servers.
            String targetListKey = isSecondary ? primaryURLKey : secondaryServersKey;

            // Get sites from global configuration.
            String[] targets = configuration.getStringArray(targetListKey, null);
            if ((null == targets) || (0 == targets.length)) {
                return null;
            }

            String storagePath = System.getProperty("xgp.dataPath")
                + this.storagePath;

            secondaryWriter = new RemoteSyslog(targets, storagePath + "/primary", true);
        } catch (Exception e) {
            secondaryWriter = null;
        }

        return secondaryWriter;
    }

    /**
     * Receives the new log object and puts it to the underlying container. The
     * received object must be one of the following:
     * 
     * <ul>
     * <li>SyslogCtrl. This is a special command object used for controlling the
     * syslog file. If this object is passed in, the command represented by this
     * object will be processed immediately.
     * <li>SystemLogInfo. This is the normal log object that will be logged into
     * file.
     * </ul>
     * Other objects are ignored.
     * 
     * @param event A received log event object.
     */
    protected void append(LoggingEvent event) {
        try {
            // Perform lazy initialization if not done yet.
            if (!ensureWriters()) {
                return;
            } else if (null == writers) {
                return;
            }

            try {
                SystemLogInfo log = handleLoggingEvent(event);

                if (null != log) {
                    Calendar now = Calendar.getInstance();

                    // Generate a random log id if none is given.
                    String logId = log.getLogId();
                    if ((null == logId) || (0 == logId.length())) {
                        StringBuffer buffer = new StringBuffer(60);
                        // The id is two random numbers up to 1E09 joined by a dash, e.g.
                        // "482915032-77120945"; uniqueness is not guaranteed.
                        buffer.append((long)(Math.random() * 1E09));
                        buffer.append("-");
                        buffer.append((long)(Math.random() * 1E09));
                        log.setLogId(buffer.toString());
                    }

                    if (null == log.getCreateDate()) {
                        log.setCreateDate(now);
                    }
                    if (null == log.getRegistrationDate()) {
                        log.setRegistrationDate(now);
                    }
                    // The event level overrides any level already set on the log object.
                    log.setLevel(((Priority)event.getLevel()).toString());
                    // A new SystemLogInfo is queued instead of the caller's object, so later edits
                    // by the caller do not reach the queue.
                    log = new SystemLogInfo(log);

                    /*
                     * Put the log to pending area.
                     */
                    synchronized (pendingLogs) {
                        pendingLogs.add(log);
                    }

                }
            } catch (ClassCastException cce) {
                // Malformed log object. Ignore.
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Handles the message of a log event: a SyslogCtrl command is processed at once; a
     * SystemLogInfo is returned to be logged.
     *
     * @param event A received log event object.
     * @return the log to be written, or null when the message is no SystemLogInfo
     */
    protected SystemLogInfo handleLoggingEvent(LoggingEvent event) {
        Object message = event.getMessage();
        SystemLogInfo log = null;
        SyslogCtrl logCtrl = null;

        // For special syslog control object, we will process it
        // immediately.
        if (message instanceof SystemLogInfo) {
            log = (SystemLogInfo)message;
        } else if (!(message instanceof String)
            && (message instanceof SyslogCtrl)) {
            logCtrl = (SyslogCtrl)message;

            synchronized (buffers) {
                if (logCtrl.isSync()) {
                    // Sync immediately
                    sync();
                } else if (logCtrl.isCheckConfig()) {
                    // Just reconfigure
                    try {
                        reconfigure();
                    } catch (IOException e) {
                        // Do nothing, as for any failure of append().
                    }
                } else {
                    for (int i = 0; i < writers.length; i++) {
                        if (null == writers[i]) {
                            continue;
                        }

                        if (logCtrl.isDelete()) {
                            try {
                                writers[i].delete();
                            } catch (Exception e) {
                                // Do nothing here.
                            }

                            // Call clear() on buffer to reduce memory.
                            if (null != buffers[i]) {
                                // Clearing the buffer after delete stops previously cached
                                // entries from being written again on the next sync.
                                buffers[i].clear();
                            }
                        } else if (logCtrl.isResize()) {
                            if (logCtrl.getUnlimit()) {
                                try {
                                    writers[i].unlimit();
                                } catch (Exception e) {
                                    // Do nothing.
                                }
                            } else {
                                try {
                                    writers[i].resize(logCtrl.getSize());
                                } catch (Exception e) {
                                    // Do nothing.
                                }
                            }
                        }
                    }
                }
            }
        }

        return log;
    }

    /**
     * Performs actual I/O and flush it to the disk.
     */
    public void sync() {
        try {
            try {
                if (null != configuration) {
                    // The root logger level is reread from configuration on every sync, defaulting
                    // to INFO when the value is missing or unparseable.
                    String logLevel = configuration.getString(logLevelKey, "info");
                    Level level = Level.toLevel(logLevel, Level.INFO);
                    Logger.getRootLogger().setLevel(level);
                }
            } catch (Throwable t) {
                // Ignores exception.
            }


            /*
             * Append to the collection.
             */
            synchronized (pendingLogs) {
                for (int i = 0; i < buffers.length; i++) {
                    if (null != buffers[i]) {
                        // Every pending log is copied into each active buffer, so the local and
                        // secondary writers each receive the same entries.
                        buffers[i].addAll(pendingLogs);

                        // Remove oldest log by FIFO
                        while (buffers[i].size() > cacheMaxSize) {
                            buffers[i].remove(0);
                        }
                    }
                }

                // The pending list is cleared only after all buffers have taken a copy, all while
                // holding its lock, so no append is lost in between.
                pendingLogs.clear();
            }

            synchronized (buffers) {
                /*
                 * Reconfigure.
                 */
                reconfigure();
                if (null == writers) {
                    // Primary writer could not be created yet.
                    return;
                }

                /*
                 * Then write.
                 */
                for (int i = 0; i < writers.length; i++) {
                    if ((null == writers[i]) || (null == buffers[i])) {
                        continue;
                    }

                    try {
                        // The whole buffer is handed over on every sync and is not cleared here,
                        // so buffers act as a rolling cache of recent logs.
                        writers[i].write(buffers[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Ignore. Not much we can do here.
                    }
                }
            }

            /*
             * Flush it.
             */
            for (int i = 0; i < writers.length; i++) {
                if (null == writers[i]) {
                    continue;
                }

                try {
                    writers[i].flush();
                } catch (IOException e) {
                    // Ignore. Not much we can do here.
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Ignore.
        }
    }

    /**
     * Stops synchronizer thread.
     */
    public void close() {
        if (null != synchronizer) {
            // Stop synchronizer
            synchronizer.halt();
            synchronizer.interrupt();
            synchronizer = null;
        }
    }

    /**
     * Reloads log writer configurations.
     * 
     * @throws IOException if underlying log writer does not support this
     *         operation.
     */
    private void reconfigure() throws IOException {
        if (null == writers) {
            // Not initialized yet.
            ensureWriters();
            return;
        }

        /* 
         * Primary writer.
         */
        SyslogWriter[] writers = this.writers;
        SyslogWriter writer = this.writers[0];

        if (null == writer) {
            // Can't reconfigure primary writer.
            throw new IOException();
        }

        String[] sites = configuration.getStringArray(remoteSitesKey, null);
        boolean remoteOn = (null != sites) && (0 != sites.length);

        // The primary writer is rebuilt when the remote setting no longer matches its kind,
        // detected through the writer name "RemoteWriter".
        if (remoteOn != writer.getName().equalsIgnoreCase("RemoteWriter")) {
            // Reinitialize primary writer completely.
        	writer.resize(0);
            writer = createPrimaryWriter();
        }

        applyConfig(writer, sites);
        // If createPrimaryWriter failed, null is stored here and the next reconfigure throws.
        writers[0] = writer;

        /*
         * Secondary writer.
         */
        writers = this.writers;
        writer = this.writers[1];

        /*
         * Reload configuration.
         */
        boolean isSecondary = configuration.getBoolean(isSecondaryKey, false);
        String targetListKey = isSecondary ? primaryURLKey : secondaryServersKey;

        String[] sites2 = configuration.getStringArray(targetListKey, null);
        boolean secondaryOn = (null != sites2) && (0 != sites2.length);

        if (secondaryOn) {
            if (null == writer) {
                // Reinitialize secondary writer.
                writer = createSecondaryWriter();
            }
        } else {
            if (null != writer) {
            	writer.resize(0);
            }
            writer = null;
        }

        if (null != writer) {
            applyConfig(writer, sites2);
        }

        writers[1] = writer;

        // The existing secondary buffer is kept while a secondary writer remains, so its cached
        // entries survive reconfiguration.
        buffers[1] = (null != writers[1]) ? ((null != buffers[1]) ? buffers[1] : new ArrayList()) : null;
    }

    /**
     * Applies log writer configuration.
     * 
     * @param writer SyslogWriter object.
     * @param sites remote sites when remote syslog is enabled
     *        or null when it is disabled.
     * @throws IOException if underlying log writer does not support this
     *         operation.
     */
    private void applyConfig(SyslogWriter writer, String[] sites) throws IOException {
        if (writer instanceof RemoteSyslog) {
            /*
             * This is remote.
             */
            RemoteSyslog remoteWriter = (RemoteSyslog)writer;
            remoteWriter.setSites(sites);
        } else {
            /*
             * This is local ring file or unlimited.
             */
            try {
                boolean autoDelete = configuration.getBoolean(autoDeleteKey, false);
                // A missing auto-delete setting means unlimited; a missing or bad size setting
                // leaves the writer unchanged.

                if (autoDelete) {
                    // Resize.
                    int maxSize;
                    try {
                        maxSize = (int)configuration.getLong(maxSizeKey);
                    } catch (Exception e) {
                        return;
                    }
                    writer.resize(maxSize);
                } else {
                    // Unlimit.
                	writer.unlimit();
                }
            } catch (Exception e) {
                throw new IOException();
            }
        }
    }

    /**
     * Returns synchronizer thread.
     */
    static Synchronizer getSynchronizer(AsyncRingFileSyslogAppender appender) {
        return appender.synchronizer;
    }
}
