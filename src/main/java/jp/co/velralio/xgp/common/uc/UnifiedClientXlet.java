/*
 * Runs an xlet's lifecycle for a client runtime by turning each platform callback into a numbered
 * state that is passed to the inner booter's synchronized changeState. initXlet first reads the
 * install path, data path, product id and version from the xlet context, publishes them as system
 * properties, and registers an offline listener. It then runs initialization on a separate thread.
 * Start, suspend and resume also run on new threads, while pause and destroy run on the caller's
 * thread. The start thread joins the init thread first, and the isDestroyed and isBootFailed flags
 * make later transitions skip work after a destroy or a failed boot.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.velralio.dsdk.system.OfflineManager;
import jp.co.velralio.dsdk.system.SystemInfo;
import jp.co.velralio.dsdk.xlet.SaveEnergyMode;
import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateChangeException;
import jp.co.velralio.dsdk.xlet.XletSubStateEnum;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;

public class UnifiedClientXlet implements Xlet, SaveEnergyMode {
	/**
	 * Taken from the context in initialize, handed to the offline listener, and listed by
	 * threadDumpStack at the end of stop.
	 */
	private ThreadGroup _threadGroup = null;
	private XletContext _context = null;
	private final SystemBooter _booter = new SystemBooter();
	/**
	 * Static; filled by loadVersion from an argument of the form gsnx.version.display=value and
	 * passed to Installer.install, staying null when no such argument is given.
	 */
	private static String _version = null;
	private DeviceOfflineListener _offlineListener = null;
	/**
	 * Static, so it is shared by all instances; the first START_SYSTEM attempt sets it to false
	 * and STOP_SYSTEM sets it back to true, so only the first start after each init logs the
	 * version info or destroys the xlet on failure.
	 */
	private static boolean _isFirstStart = true;
	/**
	 * Written by initXlet and destroyXlet on platform threads and read by booter threads;
	 * initSystem checks it between steps, so a destroy during boot skips the steps not yet begun.
	 */
	private boolean isDestroyed = false;
	/**
	 * Set when init, or the first start, fails; it turns START_SYSTEM and PAUSE_SYSTEM into no-ops
	 * until STOP_SYSTEM clears it.
	 */
	private boolean isBootFailed = false;
	/**
	 * Volatile because initXlet writes it and a separate start BootThread reads it before joining
	 * it.
	 */
	private volatile Thread _initThread = null;
	
	private static final String _componentId = "sdipesac";
	
	/**
	 * Appended by checkUnauthorizedCopy to the fourth ancestor of the install directory; when the
	 * data-path marker exists, a file must exist at that location or init fails.
	 */
	private static String unauthCopyFilePath = "/XMNT/LAPnet/gsnxdist.txt";
	
	/**
	 * Marker file under the data path; its presence makes isSdcardVersion return true, which turns
	 * on the copy check.
	 */
	private static String sdcardVerPath = "card/card";
	
	/**
	 * Adds a trailing separator when neither '/' nor '\' ends the path, so that file names can be
	 * appended directly; for example "/apps/uc" becomes "/apps/uc/". The result is published as
	 * xgp.installPath, which initSystem, checkUnauthorizedCopy and destroyXlet read back.
	 */
	private static String setInstallPath(XletContext context) {
		String retval = (String) context.getXletProperty("jp.co.velralio.dsdk.xlet.installedPath");
		if (!retval.endsWith("/") && !retval.endsWith("\\")) {
			retval = retval + "/";
		}
		System.setProperty("xgp.installPath", retval);
		return retval;
	}
	
	/**
	 * Applies the same normalization to the xlet home directory and publishes it as xgp.dataPath;
	 * isSdcardVersion relies on the trailing separator when it appends sdcardVerPath.
	 */
	private static String setDataPath(XletContext context) {
		String retval = (String) context.getXletProperty("jp.co.velralio.dsdk.xlet.home");
		if (!retval.endsWith("/") && !retval.endsWith("\\")) {
			retval = retval + "/";
		}
		System.setProperty("xgp.dataPath", retval);
		return retval;
	}
	
	private static String setProductId(XletContext context) {
		String retval = (String) context.getXletProperty("jp.co.velralio.dsdk.xlet.productID");
		System.setProperty("xgp.xlet.productId", retval);
		return retval;
	}
	
	/**
	 * Empties the tmp subdirectory under path but keeps the directory itself; any exception is
	 * swallowed, so cleanup never aborts init or destroy.
	 */
	private static void cleanTmpDir(String path) {
		try {
			File tmpDir = new File(path, "tmp");
			if (tmpDir.exists() && tmpDir.isDirectory()) {
				FileUtils.cleanDirectory(tmpDir);
			}
		} catch(Exception e) {
			// nop
		}
	}
	
	/**
	 * Trims each argument and matches the text before its first '=', taking the first exact match;
	 * for example " gsnx.version.display=1.2 " yields "1.2". Entries without '=' are skipped, and
	 * the break ignores any later match.
	 */
	private static void loadVersion(XletContext context) {
		String[] args = (String[]) context.getXletProperty("jp.co.velralio.dsdk.xlet.args");
		
		if (args == null) {
			return;
		}
		
		for (String arg : args) {
			arg = arg.trim();
			
			final int i = arg.indexOf('=');
			if (i == -1) {
				continue;
			}

			if ("gsnx.version.display".equals(arg.substring(0, i))) {
				_version = arg.substring(i + 1);
				break;
			}
		}
		
		return;
	}
	
	/**
	 * The paths must be published as system properties before the booter reads them; a failure to
	 * register the offline listener is only printed, so init still continues.
	 */
	private void initialize(XletContext context) throws UnifiedClientException {
		_threadGroup = (ThreadGroup) context.getXletProperty("jp.co.velralio.dsdk.xlet.threadGroup");
		cleanTmpDir(setInstallPath(context));
		cleanTmpDir(setDataPath(context));
		setProductId(context);
		loadVersion(context);
		
		String productId = (String) context.getXletProperty("jp.co.velralio.dsdk.xlet.productID");
		DeviceInfo.getInstance().initialize(productId);
		try {
			_offlineListener = new DeviceOfflineListener(_threadGroup);
			OfflineManager.getInstance().addListener(_offlineListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the heap totals and the free inodes of /hdd/ts; if SystemInfo throws IOException, the
	 * inode count prints as 0.
	 */
	private void printSystemInfo() {
		Runtime runtime = Runtime.getRuntime();
		long free_inode = 0;
		try {
			SystemInfo si = new SystemInfo();
			free_inode = si.getFreeINode("/hdd/ts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		println(UnifiedClientXlet.class,
				"Total Memory:" + runtime.totalMemory()
						+ " Free Memory:" + runtime.freeMemory()
						+ " Free inode:" + free_inode);
	}

	/**
	 * Returns once the init thread has started, so boot runs asynchronously. Failures inside
	 * initSystem are reported by the booter through notifyDestroyed, and only failures in
	 * initialize or in starting the thread become an XletStateChangeException.
	 */
	public void initXlet(XletContext context) throws XletStateChangeException {
		println(UnifiedClientXlet.class, "initXlet() start.");
		printSystemInfo();
		// Cleared so that an instance initialized again after a destroy runs every init step.
		this.isDestroyed = false;
		try {
			_context = context;
			initialize(context);
			println(UnifiedClientXlet.class, "Xlet initailize end.");
			(_initThread = new BootThread(SystemBooter.INIT_SYSTEM)).start();
			println(UnifiedClientXlet.class, "SystemBooter.INIT_SYSTEM end.");
		} catch (UnifiedClientException e) {
			println(UnifiedClientXlet.class, "initXlet() failed.");
			e.printStackTrace();
			throw new XletStateChangeException(e.getMessage());
		} catch (Exception e) {
			println(UnifiedClientXlet.class, "initXlet() failed.");
			e.printStackTrace();
			throw new XletStateChangeException(e.getMessage());
		}
		println(UnifiedClientXlet.class, "initXlet() end.");
	}

	/**
	 * The new thread, not the caller, waits for the init thread, so startXlet returns without
	 * blocking on boot.
	 */
	public void startXlet() throws XletStateChangeException {
		try {
			(new BootThread(SystemBooter.START_SYSTEM)).start();
		} catch (Exception e) {
			println(UnifiedClientXlet.class, "Failed startXlet().");
			e.printStackTrace();
			SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "startXlet()", 0, "Starting UnifiedClientXlet failed. Exception detail:" + e.getMessage());
			throw new XletStateChangeException(e.getMessage());
		}
	}

	/**
	 * Runs on the caller's thread, so it blocks while another transition holds the booter lock;
	 * errors are logged and not rethrown.
	 */
	public void pauseXlet() {
		try {
			_booter.changeState(SystemBooter.PAUSE_SYSTEM);
		} catch (Exception e) {
			println(UnifiedClientXlet.class, "Failed pauseXlet().");
			e.printStackTrace();
			SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "pauseXlet()", 0, "Pausing UnifiedClientXlet failed. Exception detail:" + e.getMessage());
		}
	}

	/**
	 * isDestroyed is set before stopping, so an init still running skips its remaining guarded
	 * steps; a failure in the listener removal or the stop is logged and the later steps still
	 * run.
	 */
	public void destroyXlet(boolean unconditional) throws XletStateChangeException {
		println(UnifiedClientXlet.class, "destroyXlet() start.");
		this.isDestroyed = true;
		try {
			OfflineManager.getInstance().removeListener(_offlineListener);
		} catch (Throwable e) {
			SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "destroyXlet()", 0, "Removing listener failed. Exception detail:" + e.getMessage());
		}
		println(UnifiedClientXlet.class, "OfflineManager.removeListener() end.");
		
		try {
			_booter.changeState(SystemBooter.STOP_SYSTEM);
			println(UnifiedClientXlet.class, "SystemBooter.STOP_SYSTEM end.");
		} catch (Exception e) {
			e.printStackTrace();
			SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "destroyXlet()", 0, "Stopping UnifiedClientXlet failed. Exception detail:" + e.getMessage());
		}
		
		// Reads back the paths that initialize published, cleaning the data path first and then
		// the install path.
		cleanTmpDir(System.getProperty("xgp.dataPath"));
		cleanTmpDir(System.getProperty("xgp.installPath"));
		
		_threadGroup = null;
		_context = null;
		_offlineListener = null;
		println(UnifiedClientXlet.class, "destroyXlet() end.");
	}

	/**
	 * Hands the transition to a new thread so the callback returns at once; only a failure to
	 * create or start the thread surfaces as an exception. The same pattern applies to both resume
	 * methods.
	 */
	public void suspend(XletSubStateEnum state) throws XletStateChangeException {
		try {
			(new BootThread(SystemBooter.SUSPEND)).start();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XletStateChangeException();
		}
	}

	public void resumeActive(XletSubStateEnum state) throws XletStateChangeException {
		try {
			(new BootThread(SystemBooter.RESUME_ACTIVE)).start();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XletStateChangeException();
		}
	}

	public void resumePause(XletSubStateEnum state) throws XletStateChangeException {
		try {
			(new BootThread(SystemBooter.RESUME_PAUSE)).start();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XletStateChangeException();
		}
	}
	
	/**
	 * Acts only when the data-path marker exists; it climbs four parent levels from the install
	 * directory and throws SecurityException if the file is absent there, and initSystem lets that
	 * exception propagate so INIT_SYSTEM fails.
	 */
	private void checkUnauthorizedCopy() {
		if (isSdcardVersion()) {
			String instalPath = System.getProperty("xgp.installPath");

			File installDir = new File(instalPath);
			File uclientDir = installDir.getParentFile();
			File marketDir = uclientDir.getParentFile();
			File ucDirectoryDir = marketDir.getParentFile();
			String basePath = ucDirectoryDir.getParent();

			File authFile = new File(basePath + unauthCopyFilePath);
			if (!authFile.exists()) {
				throw new SecurityException();
			}
		}
	}
	
	/**
	 * Returns false on any exception while building or checking the path.
	 */
	private boolean isSdcardVersion() {
		try {
			String dataPath = System.getProperty("xgp.dataPath");

			String sdcardVerFilePath = dataPath + sdcardVerPath;
			File sdcardVerFile = new File(sdcardVerFilePath);

			return sdcardVerFile.exists();
		} catch (Exception e) {
			// do nothing
		}
		return false;
	}

	/**
	 * Called at the end of stopSystem to print the thread-group tree, then the class and toString
	 * of each active thread, so any threads still running after teardown are visible.
	 */
	private void threadDumpStack() {
		System.out.println("=======================thread group list()========================");
		_threadGroup.list();
		System.out.println("========================thread dumpStack()========================");
		Thread[] ths = new Thread[_threadGroup.activeCount()];
		for (int i = 0; i < _threadGroup.enumerate(ths); ++i) {
			System.out.println("class name : " + ths[i].getClass().getName() + "; toString() : " + ths[i].toString());
		}
		System.out.println("==================================================================");
	}	
	
	/**
	 * Keeps only the text after the last dot, so a name such as a.b.Outer$Inner prints as
	 * Outer$Inner; a null class gives an empty name, and any exception is swallowed so that
	 * logging never throws.
	 */
	public static void println(final Class clazz, final String msg) {
		try {
			String classNm = "";
			if (clazz != null)
				classNm = clazz.getName();
			int idx = -1;
			if ((idx = classNm.lastIndexOf(".")) > 0) {
				classNm = classNm.substring(idx + 1);
			}
			System.out.println("[XGP], " + classNm + ", " + msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Serializes every transition through its synchronized changeState; the constants are the
	 * states that the xlet callbacks and BootThread pass in.
	 */
	private class SystemBooter {
		private static final int INIT_SYSTEM = 1;
		private static final int START_SYSTEM = 2;
		private static final int PAUSE_SYSTEM = 3;
		private static final int STOP_SYSTEM = 4;
		private static final int SUSPEND = 5;
		private static final int RESUME_ACTIVE = 6;
		private static final int RESUME_PAUSE = 7;
		
		private SystemBooter() {}
		
		/**
		 * Every lifecycle transition funnels through this synchronized method; a BootThread for
		 * START_SYSTEM first joins the init thread, so it waits until INIT_SYSTEM finishes, and
		 * pauseXlet/destroyXlet block the caller until any running transition completes.
		 */
		private synchronized void changeState(int state) throws UnifiedClientException {
			// A new energy-control object is created on each call, but it is locked only around
			// the INIT_SYSTEM and STOP_SYSTEM cases.
			XGPEnergyControl pal = new XGPEnergyControl();
			switch (state) {
			case INIT_SYSTEM:
				println(this.getClass(), "Init process start.");
				try {
					pal.lock();
					initSystem();
					println(this.getClass(), "Init process completed.");
				} catch (Throwable e) {
					e.printStackTrace();
					isBootFailed = true;
					_context.notifyDestroyed();
					SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "changeState()", 0, "Initialize failed.");
				} finally {
					// Unlocks in finally so the lock is released whether init succeeds or fails.
					pal.unlock();
				}
				break;
			case START_SYSTEM:
				if (!isBootFailed && !isDestroyed) {
					try {
						startSystem();
						if (_isFirstStart) {
							SystemLog.writeInfo("", _componentId, "UnifiedClientXlet.java", "changeState()", 40101000, "Application started. " + getVersionInfo());
						}
					} catch (Throwable e) {
						e.printStackTrace();
						SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "changeState()", 0, "Start failed.");
						// Only a failure of the first start after init is fatal; later start
						// failures are only logged.
						if (_isFirstStart) {
							isBootFailed = true;
							_context.notifyDestroyed();
						}
					} finally {
						_isFirstStart = false;
					}
				}
				break;
			case PAUSE_SYSTEM:
				if (!isBootFailed && !isDestroyed) {
					pauseSystem();
				}
				break;
			// No catch here, so an exception from stopSystem reaches destroyXlet, which logs it;
			// the finally still resets both flags so a following init starts clean.
			case STOP_SYSTEM:
				println(this.getClass(), "Stop process start.");
				try {
					pal.lock();
					SystemLog.writeInfo("", _componentId, "UnifiedClientXlet.java", "changeState()", 40101001, "Application stopped.");
					stopSystem();
					println(this.getClass(), "Stop process completed.");
				} finally {
					isBootFailed = false;
					_isFirstStart = true;
					pal.forceUnlock();
				}
				break;
			// Suspend and resume are forwarded without checking isBootFailed or isDestroyed.
			case SUSPEND:
				((UnifiedClientImpl)UnifiedClientImpl.getInstance()).suspend();
				break;
			case RESUME_ACTIVE:
				((UnifiedClientImpl)UnifiedClientImpl.getInstance()).resumeActive();
				break;
			case RESUME_PAUSE:
				((UnifiedClientImpl)UnifiedClientImpl.getInstance()).resumePause();
				break;
			}
		}
		
		/**
		 * Runs, in order, install, copy check, boot screen, Inspire and client initialization,
		 * startup, and HTTP service registration; every step except the boot screen is skipped
		 * once isDestroyed is set.
		 */
		private void initSystem() throws UnifiedClientException {
			UCBootScreen bootScreen = null;
			try {
				//インストーラ実行
				if (!isDestroyed) {
					Installer.install(System.getProperty("xgp.installPath"),
									System.getProperty("xgp.dataPath"),
									_version);
				}
				println(this.getClass(), "Installer.install() end.");

				//不正コピーチェック
				if (!isDestroyed) {
					checkUnauthorizedCopy();
				}

				//ブートスクリーン
				Inspire.loadBootScreen(System.getProperty("xgp.installPath"));
				bootScreen = BootScreenProvider.getBootScreen();
				if (bootScreen != null) {
					bootScreen.initialize(_context);
					bootScreen.showGUI();
				}
				println(this.getClass(), "Show bootScreen end.");
				
				if (!isDestroyed) {
					Inspire.initialize(System.getProperty("xgp.installPath"));
					println(this.getClass(), "Inspire.initialize end.");
					((UnifiedClientImpl)UnifiedClientImpl.getInstance()).initialize(_context);
					println(this.getClass(), "UnifiedClient.initialize end.");
					Inspire.startup();
					println(this.getClass(), "Inspire.startup end.");
				}

				if (!isDestroyed) {
					Inspire.registerHttpServices((BundleContext) _context.getXletProperty("jp.co.velralio.dsdk.xlet.bundleContext"));
					println(this.getClass(), "Inspire.registerHttpServices end.");
				}
			} finally {
				try {
					if (bootScreen != null) {
						bootScreen.destroyGUI();
						println(this.getClass(), "Destroy bootScreen end.");
					}
				} finally {
					Inspire.unloadBootScreen();
				}
			}
		}
		
		private void startSystem() throws UnifiedClientException {
			((UnifiedClientImpl)UnifiedClientImpl.getInstance()).start();
		}
		
		private void pauseSystem() throws UnifiedClientException {
			((UnifiedClientImpl)UnifiedClientImpl.getInstance()).pause();
		}
		
		/**
		 * Tears down in reverse of init order: HTTP services, then the client, then Inspire. Each
		 * step has its own try, so one failure does not skip the others.
		 */
		private void stopSystem() throws UnifiedClientException {
			try {
				Inspire.unregisterHttpServices();
				println(this.getClass(), "Inspire.unregisterHttpServices end.");
			} catch (Exception e) {
				e.printStackTrace();
				SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "stopSystem()", 0, "Unregister HTTP Services failed.");
			}
			try {
				((UnifiedClientImpl)UnifiedClientImpl.getInstance()).destroy(true);
				println(this.getClass(), "UnifiedClient.destroy end.");
			} catch (Exception e) {
				e.printStackTrace();
				SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "stopSystem()", 0, "Destroying loaded applications failed.");
			}
			try {
				Inspire.stop();
				println(this.getClass(), "Inspire.stop end.");
			} catch (Exception e) {
				e.printStackTrace();
				SystemLog.writeError("", _componentId, "UnifiedClientXlet.java", "stopSystem()", 0, "Stop system failed.");
			}
			threadDumpStack();
		}
		
		/**
		 * 本xletのバージョン情報を構築。ログ記録で使用する。
		 * 
		 * @return バージョン情報文字列
		 */
		private String getVersionInfo() {
			StringBuffer sb = new StringBuffer("");

			sb.append("IP address : ");
			try {
				sb.append(DeviceInfo.getInstance().getHostAddress());
			} catch (Throwable e) {
				sb.append("unknown");
			}
			
			// If listing the applications throws, the buffer is replaced, which discards the IP
			// address already appended, so the text starts with "Applications : unknown". With two
			// applications the entries are labelled [1] and [2]; with exactly one, no index is
			// added.
			try {
				ArrayList list = new ArrayList(ApplicationContext.getApplications().values());
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						String index;
						if (list.size() == 1) {
							index = "";
						} else {
							index = "[" + (i+1) + "]";
						}
						UCApplication application = (UCApplication) list.get(i);
						sb.append(", Application").append(index).append(" version : ");
						try {
							sb.append(application.getApplicationVersion());
						} catch (Throwable e) {
							sb.append("unknown");
						}
						sb.append(", Application").append(index).append(" mode : ");
						try {
							sb.append(application.getPropertyValue("mode"));
						} catch (Throwable e) {
							sb.append("unknown");
						}
					}
				}
			} catch (Throwable e) {
				sb = new StringBuffer("Applications : ");
				sb.append("unknown");
			}

			sb.append(", SDK/J version : ");
			try {
				sb.append(DeviceInfo.getInstance().getDsdkVersion());
			} catch (Throwable e) {
				sb.append("unknown");
			}

			sb.append(", Machine model : ");
			try {
				sb.append(DeviceInfo.getInstance().getMachineModel());
			} catch (Throwable e) {
				sb.append("unknown");
			}

			sb.append(", System version : ");
			try {
				sb.append(DeviceInfo.getInstance().getSystemVersion());
			} catch (Throwable e) {
				sb.append("unknown");
			}

			sb.append(", Serial code : ");
			try {
				sb.append(DeviceInfo.getInstance().getSerialCode());
			} catch (Throwable e) {
				sb.append("unknown");
			}
			
			sb.append(", VAS version : ");
			try {
				sb.append(DeviceInfo.getInstance().getVasVersion());
			} catch (Throwable e) {
				sb.append("unknown");
			}
			
			sb.append(", imghlib version : ");
			try {
				sb.append(DeviceInfo.getInstance().getImghlibVersion());
			} catch (Throwable e) {
				sb.append("unknown");
			}
			
			// The trial message is appended only when it is non-empty.
			String triallog;
			if (!"".equals(triallog = TrialLicenceInfo.getTrialLogMessage())) {
				sb.append(", ").append(triallog);
			}

			return sb.toString();
		}
	}
	
	/**
	 * A one-shot thread per transition; every throwable is printed and dropped, so failures in
	 * these transitions never reach the platform.
	 */
	private class BootThread extends Thread{
		private int state = -1;
		
		BootThread(int state) {
			this.state = state;
		}
		
		public void run() {
			try {
				// Only START_SYSTEM waits for the init thread; other states wait only for the
				// booter lock.
				if (state == SystemBooter.START_SYSTEM && _initThread != null) {
					_initThread.join();
				}
				_booter.changeState(state);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
