package jp.co.velralio.xgp.common.log.appender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.appender.joblog.Synchronizer;
import jp.co.velralio.xgp.common.log.types.JoblogCtrl;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.pal.XGPRuntime;
import jp.co.velralio.xgp.common.util.SharedLock;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Special log4j Appender that does not block application code when performing
 * an actual file I/O. This Appender can be used only for low frequency logging
 * such as joblog.
 */
public class JoblogAppender extends AppenderSkeleton {
    /**
     * Joblog auto delete mode key in global configuration.
     */
    private String autoDeleteKey =
        "system-settings.joblog.auto-delete-mode";

    /**
     * Joblog MaxDays key in global configuration.
     */
    private String maxDaysKey =
        "system-settings.joblog.max-days";

    /**
     * Remote sites key in global configuration.
     */
    private String remoteSitesKey =
        "common.remoteSites";

    /**
     * Joblog writers.
     */
    private JoblogWriter[] writers = null;

    /**
     * Pending joblog entries.
     */
    private ArrayList pendingEntries = new ArrayList();

    /**
     * Log synchronizer thread.
     */
    private Synchronizer synchronizer = null;

    /**
     * Write interval in millisecond. Default is 5 seconds.
     */
    private long interval = 5000;

    /**
     * Path name of data file (relative to xgp.dataPath
     * system property).
     */
    private String storagePath = "logs/joblog";

    /**
     * Path name for lock file (relative to xgp.installPath
     * system property).
     */
    private String lockPath = "tmp";

    /**
     * Log writer list. This object is only used at initialization.
     * It will become unusable after activateOptions() is called.
     */
    private ArrayList writerList = new ArrayList();

    /**
     * This flag indicates that this object is initialized or not.
     */
    private boolean initialized = false;

    /**
     * Written but not deleted entries.
     */
    private ArrayList writtenEntries = new ArrayList();

    /**
     * Shared lock that allows synchronization between applications.
     */
    private SharedLock sharedLock = null;

    /**
     * Whether writers should actually purge on the next sync.
     */
    private boolean purgeNeeded = false;

    /**
     * Returns false since this Appender does not use any Layout.
     * 
     * @return false
     */
    public boolean requiresLayout() {
        return false;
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
     * Sets "max days" key in global configuration.
     * 
     * @param key "max days" key.
     */
    public void setMaxDaysKey(String key) {
        maxDaysKey = key;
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
     * Specifies the flushing interval of this appender in milliseconds.
     * 
     * @param value Interval in millisecond.
     */
    public void setInterval(String value) {
        interval = Long.valueOf(value).longValue();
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
     * Adds a JoblogWriter and stores internally into the writers array.
     * 
     * The className argument must be a fully qualified name of a
     * JoblogWriter class.
     */
    private void addWriter(String className) {
        try {
            JoblogWriter writer =
                (JoblogWriter)Class.forName(className).newInstance();
            writerList.add(writer);
        } catch (Exception e) {
            System.out.println("JoblogAppender: Cannot load log writer \""
                + className + "\". Ignored.");
        }
    }

    /**
     * Adds a log writer.
     * 
     * @see #addWriter(String)
     */
    public void setWriter0(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter1(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter2(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter3(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter4(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter5(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter6(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter7(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter8(String className) {addWriter(className);}

    /**
     * @see #setWriter0(String)
     */
    public void setWriter9(String className) {addWriter(className);}

    /**
     * Performs some initialization for the synchronizers.
     */
    public void activateOptions() {
        // After this point the writer set is fixed and writerList is null, so setWriterN calls
        // made later would fail.
        writers = new JoblogWriter[writerList.size()];
        writers = (JoblogWriter[])writerList.toArray(writers);
        writerList = null;

        synchronizer = new Synchronizer(this, interval);

        XGPRuntime.addShutdownHook(new Thread() {
            private Synchronizer synchronizer;

            {
                synchronizer = getSynchronizer(JoblogAppender.this);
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
    private synchronized boolean ensureInitialized() {
        // Initialization is retried on each call until every writer initializes successfully.
        if (initialized) {
            return true;
        } else {
            /*
             * Hold the energy control lock while initializing.
             * In case of such error, silently return false is enough.
             */
            XGPEnergyControl powerControl = new XGPEnergyControl();
            boolean locked = false;

            try {
                // If the energy lock cannot be taken, IllegalStateException leads to a false
                // return and unlock is skipped because locked is still false.
                powerControl.lock();
                locked = true;

                try {
                    String storagePath = System.getProperty("xgp.dataPath")
                        + this.storagePath;

                    String lockPath = System.getProperty("xgp.installPath")
                        + this.lockPath;

                    if (null == sharedLock) {
                        sharedLock = new SharedLock(lockPath, "JOBLOG_LOCK");
                    }

                    /*
                     * Get auto delete mode from global configuration.
                     */
                    GlobalConfiguration config = 
                        GlobalConfigurationFactory.getInstance();

                    boolean autoDelete = config.getBoolean(autoDeleteKey, false);
                    // A maxDays of -1 is passed to writers to mean auto-delete is off.
                    int maxDays = -1;
                    if (autoDelete) {
                        maxDays = (int)config.getLong(maxDaysKey);
                    } else {
                        maxDays = -1;
                    }

                    /*
                     * Get remote sites from global configuration.
                     */
                    String[] sites =
                        config.getStringArray(remoteSitesKey, null);

                    for (int i = 0; i < writers.length; i++) {
                        // One failing writer aborts initialization; writers before it may already
                        // have been initialized and will be initialized again on retry.
                        if (!writers[i].initialize(storagePath, maxDays, sites))
                        {
                            return false;
                        }
                    }

                    initialized = true;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            } finally {
                if (locked) try {
                    powerControl.unlock();
                } catch (Exception e) {
                    // Do nothing here.
                }
            }
        }
    }

    /**
     * Receives the new log object and puts it to the underlying container. The
     * received object must be one of the following:
     * 
     * <ul>
     * <li>JoblogCtrl. This is a special command object used for controlling the
     * joblog. If this object is passed in, the command represented by this
     * object will be processed immediately.
     * <li>Any other object. It is queued for every registered writer that
     * accepts it.
     * </ul>
     * 
     * @param event A received log event object.
     */
    protected void append(LoggingEvent event) {
        try {
            Object message = event.getMessage();

            // For special joblog control object, we will process it
            // immediately.
            if (message instanceof JoblogCtrl) {
                try {
                	synchronized (writtenEntries) {
                		if (!ensureInitialized()) {
                			return;
                		}
                		
                		JoblogCtrl logCtrl = (JoblogCtrl)message;

                		if (logCtrl.isSync()) {
                			// Sync immediately
                			sync();
                			return;
                		} else if (logCtrl.isPurge()) {
                			// Purge is only flagged here; the real purge happens on the next sync,
                			// which clears the flag.
                			purgeNeeded = true;
                			return;
                		}

                		try {
                			sharedLock.lock();

                			// checkConfigs is run once per writer, and each run reconfigures all
                			// writers.
                			for (int i = 0; i < writers.length; i++) {
                				if (logCtrl.isDelete()) {
                					writers[i].delete(logCtrl.getFullDelete());
                				} else if(logCtrl.isResize()) {
                					//in case of joblog resize == reload config
                					checkConfigs();
                				} else if(logCtrl.isCheckConfig()) {
                					checkConfigs();
                				}
                			}
                		} finally {
                			sharedLock.unlock();
                		}

                		return;
                	}
                } catch (IOException e) {
                	return;
                }
            } else {
                // This is a normal object. Put to pending area.

                /*
                 * Create log entries for registered writers.
                 */
                for (int i = 0; i < writers.length; i++) {
                    // Normal messages are queued before initialization has happened; each writer
                    // decides through isApplicable whether it wants the message and in what form.
                    JoblogWriter writer = writers[i];
                    Object entry = writer.isApplicable(message);

                    PendingEntry pendingEntry = null;
                    if (null != entry) {
                        pendingEntry = new PendingEntry();
                        pendingEntry.writerIndex = i;
                        pendingEntry.message = entry;
                    }

                    if (null != pendingEntry) {
                        /*
                         * Put to the pending area.
                         */
                        synchronized (pendingEntries) {
                            pendingEntries.add(pendingEntry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Performs actual I/O and flush it to the disk.
     */
    public void sync() {
        try {
            /*
             * Append pending logs to the collection.
             */
            synchronized (writtenEntries) {
                synchronized (pendingEntries) {
                    // Pending entries move into writtenEntries first, so entries that fail to write
                    // stay there and are retried on the next sync.
                    writtenEntries.addAll(pendingEntries);
                    pendingEntries.clear();
                }
            }

            if (!ensureInitialized()) {
                return;
            }

            synchronized (writtenEntries) {
                 if (!initialized) {
                     return;
                 }

                 try {
                     sharedLock.lock();

                     /*
                      * Reload configuration.
                      */
                     checkConfigs();

                     /*
                      * Write and purge as necessary.
                      */
                     for (int i = 0; i < writers.length; i++) {
                         try {
                             try {
                                  // Every writer is called with the purge flag on each sync, even
                                  // with nothing to write; false asks for no actual purge.
                                  writers[i].purge(purgeNeeded);
                              } catch (Exception e) {
                                  // Ignore. Not much we can do here.
                              }
                              if(writtenEntries.size() == 0) {
                            	  continue;
                              }

                             /*
                              * Hold the energy control lock while writing.
                              */
                             XGPEnergyControl powerControl =
                                 new XGPEnergyControl();
                             boolean locked = false;

                             try {
                                 powerControl.lock();
                                 locked = true;
                                 try {
                                     int index = i;

                                     boolean opened = false;
                                     try {
                                         writers[index].open();
                                         opened = true;

                                         // Only the entries for this writer are removed, and only
                                         // after write returns, so a write that throws keeps the
                                         // rest for a later sync.
                                         for(Iterator j = writtenEntries.iterator();j.hasNext();){
                                        	 PendingEntry entry = (PendingEntry)j.next();
                                        	 if(index == entry.writerIndex){
                                        		 writers[index].write(entry.message);
                                                 //purge from pending area
                                                 j.remove();
                                        	 }
                                         }
                                     } finally {
                                         if (opened) {
                                             writers[index].close();
                                         }
                                     }
                                 } catch (Exception e) {
                                     // Ignore. Not much we can do here.
                                 }
                             } catch (IllegalStateException e) {
                                 throw new IOException();
                             } finally {
                            	 if (locked) try {
                            		 powerControl.unlock();
                                 } catch (Exception e) {
                                     // Do nothing here.
                                 }
                             }
                         } catch (Exception e) {
                             // Ignore. Not much we can do here.
                         }
                     }
                 } finally {
                     sharedLock.unlock();
                     // The purge request is cleared even if purging or writing failed, so a purge
                     // is attempted only once per request.
                     purgeNeeded = false;
                 }
            }

            // Flushing happens outside the shared lock and after all writers have written.
            for (int i = 0; i < writers.length; i++) {
                try {
                    writers[i].flush();
                } catch (IOException e) {
                    // Ignore. Not much we can do here.
                }
            }
        } catch (Exception e) {
            // Do nothing.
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
    private void checkConfigs() throws IOException {
        if (null == writers) {
            return;
        }

        try {
            /*
             * Get auto delete mode from global configuration.
             */
            GlobalConfiguration config = 
                GlobalConfigurationFactory.getInstance();

            boolean autoDelete = config.getBoolean(autoDeleteKey, false);
            int maxDays = -1;
            if (autoDelete) {
                maxDays = (int)config.getLong(maxDaysKey);
            } else {
                maxDays = -1;
            }

            /*
             * Get remote sites from global configuration.
             */
            String[] sites = config.getStringArray(remoteSitesKey, null);

            for (int i = 0; i < writers.length; i++) {
                try {
                    this.writers[i].checkConfig(maxDays, sites);
                } catch (Exception e) {
                    // Ignore. Not much we can do here.
                }
            }
        } catch (Exception e) {
            // No reconfiguration performed.
            return;
        }
    }

    /**
     * Returns synchronizer thread.
     */
    static Synchronizer getSynchronizer(JoblogAppender appender) {
        return appender.synchronizer;
    }

    /**
     * An internal class used for retaining pending log entries.
     */
    private final class PendingEntry {
        /**
         * Index into writers of the writer that accepted this entry; it stays valid because the
         * writers array is fixed after activation.
         */
        public int writerIndex;
        public Object message;
    }
}
