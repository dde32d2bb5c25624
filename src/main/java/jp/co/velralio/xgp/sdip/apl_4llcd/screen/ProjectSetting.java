/*
 * Holds one project's settings and loads them in two stages. initialize fetches the project type
 * and auth profile through SsaAdapter. loadDistributeSettings runs initialize first if needed,
 * then makes sure the plugin preset and screen-index files sit in a per-project cache directory,
 * downloading missing ones through SsaAdapter.loadScreen. It then parses those files into a screen
 * resolver, the scan-setting plugin's PluginData and the project Metadata. Each stage sets its
 * flag only after succeeding, so repeat calls return at once while a failed stage is retried on
 * the next call. After every load attempt the cache is trimmed by removing the least recently
 * touched entry when over the limit.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PresetXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapterException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgSDiPConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ProjectSetting {
    /**
     * Part of the cache directory path, and a blank value makes initialize fail.
     */
    private String projectId;

    /** プロジェクト名 */
    private String projectName;

    /**
     * True exactly when the constructor received a non-null auth item id.
     */
    private boolean authEnabled;

    /** 認証方式ID */
    private String authItemId;

    /** UIで使用しているプロファイル名。 */
    private String authProfile;

    /** プロジェクト種別 */
    private String projectType;

    /** プラグイン設定 */
    private Map pluginSettingMap;

    /**
     * Null until loadDistributeSettings completes.
     */
    private Metadata metadata;

    /**
     * Assigned before the preset file is parsed, so it can be set even when a later step of the
     * load fails.
     */
    private ProjectScreenResolver screenResolver;

    /**
     * Set to CACHE_DIR_PATH plus the project id plus "/", and shared by the download, the parsing
     * and the cache cleanup.
     */
    private String projectDirPath;

    // プロジェクト設定のキャッシュディレクトリ
    private static final String CACHE_DIR_PATH =
        System.getProperty("xgp.dataPath") + "tmp/xg-apl/screen/";
    
    private static final String pluginPreSettingFileId = SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING;

    private static final String screenIndexFileId = SDiPConsts.DistSetting.FILE_ID_SCREEN_INDEX;

    public static String getScanSettingId() {
		String id = GCAdapter.getStringWithFullId("global-parameter.id.PLGFLSCF");
		if (StringUtils.isBlank(id)) {
			id = "@ScanSettingPlugin";
		}
		return PluginData.getUniqueIdentifier(id, "0");
	}

	/**
	 * Computed once, when the class is initialized, so later changes to the global parameter are
	 * not seen.
	 */
	public final static String PLUGIN_ID_FLSCR = getScanSettingId();

	/**
	 * プロジェクト種別:操作
	 */
	public static final String PROJ_TYPE_ONEACTION = "oneAction";

    /** プロジェクトの初期化が完了したかどうか */
    private boolean initialized;

	/** プロジェクトの配信設定がロードも完了したかどうか */
	private boolean distributeSettingsLoaded;

    /**
     * Does no I/O, so nothing is loaded until initialize or loadDistributeSettings is called.
     */
    public ProjectSetting(String projectId, String projectName, String authItemId) {
        this.projectId = projectId;
        this.projectDirPath = CACHE_DIR_PATH + this.projectId + "/";
        this.projectName = projectName;

        if (null != authItemId) {
            this.authEnabled = true;
            this.authItemId = authItemId;
        }
    }

    public void initialize() throws UIActionException, XGAplException {
    	if ( initialized ) {
	    	return;
	    }
    	try {
	    	if ( StringUtils.isBlank( this.projectId ) ) {
	    		throw new UIActionException( ExceptionType.LOAD_PROJECT_FAIL,
	    				"Fail to get project ID. " );
	    	}
	    	Map proj = SsaAdapter.getInstance().getDistSettingItemProp( projectId, SSAConstants.DIST_ITEM_TYPE_PROJECT, false );
	    	projectType = ( String ) proj.get( SSAConstants.DIST_PROJECT_PROP_ID_PROJECT_TYPE );
	    	authProfile = ( String ) proj.get(  SSAConstants.DIST_PROJECT_PROP_ID_AUTH_SETTING );

	    	// The flag is set once the project properties are read. The device-info load started
	    	// next runs on its own thread, and initialize does not wait for it.
	    	initialized = true;

	    	// 配信機デバイス情報を別スレッドでロードしておく。
	    	Thread th = new Thread() {
	    		public final void run() {
	    			DeviceHostInfo.load();
	    		}
	    	};
	    	th.start();
    	} catch ( SsaAdapterException e ) {
    		e.printStackTrace();
    	    e.setItemType( XgSDiPConstants.ITEM_TYPE_PROJECT );
    	    throw e;
    	} catch ( Throwable err ) {
    		err.printStackTrace();
    	    throw new UIActionException( ExceptionType.UNEXPECTED_EXCEPTION, 
    	            err.getMessage(), err, 1 );
    	}
    }

    public void loadDistributeSettings() throws UIActionException, XGAplException {
    	if ( !initialized ) {
    		initialize();
    	}
    	if ( distributeSettingsLoaded ) {
    		return;
    	}
    	InputStream is = null;
    	try {
	 		// キャッシュに存在しない場合はサーバからダウンロードしてキャッシュに保存する
	        String preSettingFilePath = projectDirPath + pluginPreSettingFileId;
	        String screenIndexPath = projectDirPath + screenIndexFileId;
	
	        // キャッシュに存在しない画面リソースはLoadScreen処理を実行する。 
	        Map screenFileIdPath = new HashMap();
	        // A missing file makes ensureDirectory create its parent directory and return false,
	        // so only missing files are queued for download. If both are missing, the map has two
	        // entries.
	        if ( !ensureDirectory( preSettingFilePath )) {
	        	screenFileIdPath.put( pluginPreSettingFileId, preSettingFilePath );
	        }
	        if ( !ensureDirectory( screenIndexPath )) {
	        	screenFileIdPath.put( screenIndexFileId, screenIndexPath );
	        }
	        // A full cache hit skips the login subject lookup and the server call entirely.
	        if ( screenFileIdPath.size() > 0 ) {
	        	Subject subject = LoginManager.getInstance().getLoginSubject();
	        	String hmiLang = AppInfoMgr.getAppLanguage();
	        	SsaAdapter.getInstance().loadScreen( projectId, subject, screenFileIdPath, hmiLang );
	        }

	        String screenIndexFil = projectDirPath + screenIndexFileId;
	        if ( screenIndexFil != null ) {
	        	// The resolver swallows its own read errors, so an unreadable index gives an empty
	        	// resolver, not an exception here.
	        	screenResolver = new ProjectScreenResolver( screenIndexFil );
	        }
	        // The preset file holds both the plugin settings and the project metadata. If it is
	        // absent, FileInputStream throws, and the Throwable catch below wraps that.
	        String screenHandlerFile = projectDirPath + pluginPreSettingFileId;
	        is = new FileInputStream( screenHandlerFile );
	        PresetXmlGetter getter = new PresetXmlGetter( is );
	
	        PluginSettingsXmlGetter plugsGetter = getter.getPluginSettings();
	        loadPluginSettings( plugsGetter );
	
	        PropertiesXmlGetter metaGetter = getter.getMetadata();
	        Map parameters = metaGetter.getProperties( true );
	        List encryptParameters = metaGetter.getEncryptPropIds();
	        List requiredParameteres = metaGetter.getRequiredPropIds();
	        this.metadata = new Metadata( parameters, encryptParameters, requiredParameteres );
	        // Set last, so any failure above leaves it false and the next call repeats the whole
	        // load.
	        distributeSettingsLoaded = true;
    	} catch ( SsaAdapterException e ) {
    		e.printStackTrace();
    	    e.setItemType( XgSDiPConstants.ITEM_TYPE_PROJECT );
    	    throw e;
    	} catch ( Throwable err ) {
    		err.printStackTrace();
    	    throw new UIActionException( ExceptionType.UNEXPECTED_EXCEPTION, 
    	            err.getMessage(), err, 1 );
    	} finally {
    		if ( is != null ) {
    			try {
    				is.close();
    			} catch ( IOException ignore ) {
    			}
    		}
    		// Runs whether the load succeeded or failed.
    		cleanupProjectCache();
    	}
    }

    /**
     * Stops at the first plugin that matches PLUGIN_ID_FLSCR. If nothing matches, pluginSettingMap
     * stays empty and getPluginSetting returns null.
     */
    private void loadPluginSettings(PluginSettingsXmlGetter plugsGetter) {
        // Created before anything is read, so after a load the map is empty rather than null when
        // no plugin matches.
        if (null == this.pluginSettingMap) {
            this.pluginSettingMap = new HashMap();
        }
        if (plugsGetter != null) {
            List plugList = plugsGetter.getPluginList();
            for (int i = 0; i < plugList.size(); i++) {
                Map pluginInfo = (Map) plugList.get(i);

                String pluginId = PluginData.getUniqueIdentifier(pluginInfo);
                // Only the scan-setting plugin is kept, and every other plugin in the list is
                // ignored.
                if (PLUGIN_ID_FLSCR.equals(pluginId)) {
                    Map plugToPreset = plugsGetter.getPluginProperties(pluginInfo);
                    List plugDefTypes = plugsGetter.getPluginEncryptPropIds(pluginInfo);
                    List plugReqedes = plugsGetter.getPluginRequiredPropIds(pluginInfo);

                    PluginData plugData = new PluginData(pluginInfo, plugToPreset, plugDefTypes, plugReqedes);

                    if (null == this.pluginSettingMap) {
                        this.pluginSettingMap = new HashMap();
                    }
                    this.pluginSettingMap.put(plugData.getUniqueIdentifier(), plugData);
                    break;
                }
            }
        } else {
            if (null == this.pluginSettingMap) {
                this.pluginSettingMap = new HashMap();
            }
        }
    }

    // ファイルが存在すればtrue、存在しなければ親ディレクトリを作成してfalseを返す
    private static boolean ensureDirectory(String path) {
    	// A missing path is never a directory, so the parent is always what gets created. For a
    	// missing file under the project cache directory, that project directory is created.
    	boolean ret = false;
    	File file = new File( path );
    	if (!file.exists()) {
    		if (!file.isDirectory()) {
    			file = file.getParentFile();
    		}
    		if (!file.exists()) {
    			file.mkdirs();
    		}
    	} else {
    		ret = true;
    	}
    	return ret;
    }

    public String getId() {
        return this.projectId;
    }

    public String getProjectName() {
    	return this.projectName;
    }

    public boolean isAuth() {
        return this.authEnabled;
    }

    public String getAuthItemId() {
        return this.authItemId;
    }

    public String getAuthProfile() {
        return this.authProfile;
    }

    public String getType() {
        return this.projectType;
    }

    public ProjectScreenResolver getScreenResolver() {
    	return screenResolver;
    }

    public PluginData getPluginSetting(String pluginId) {
        // Only valid after loadDistributeSettings has created the map. Keys are id-plus-index
        // strings such as PLUGIN_ID_FLSCR.
        return (PluginData) this.pluginSettingMap.get(pluginId);
    }

    public Map getPluginSettings() {
        return this.pluginSettingMap;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    // キャッシュ数が上限を超えたら最も古いプロジェクトのキャッシュを削除する
    private void cleanupProjectCache() {
    	// Touching this project's directory makes it the newest entry, so it is not picked for
    	// deletion in the same pass.
    	File thisProjDir = new File( projectDirPath );
    	if ( thisProjDir.isDirectory()) {
    		thisProjDir.setLastModified( System.currentTimeMillis());
    	}
    	File cacheDir = new File( CACHE_DIR_PATH );
    	// Every entry in the cache directory, file or directory, counts toward the limit.
    	File[] files = cacheDir.listFiles();
    	long cacheCnt = XgAppUtil.getProjectCacheCount();
    	// For example, with a limit of 3 and four entries, the one with the smallest lastModified
    	// is found. At most one entry is removed per call.
    	if ( files.length > cacheCnt ) {
    		File oldestFil = files[ 0 ]; 
    		for ( int i = 1; i < files.length; i++ ) {
    			if ( oldestFil.lastModified() > files[ i ].lastModified()) {
    				oldestFil = files[ i ];
    			}
    		}
    		// Only a directory is removed, and delete errors are ignored, so an oldest entry that
    		// is a plain file stays in place.
    		if ( oldestFil.isDirectory()) {
    			try {
    				FileUtils.forceDelete( oldestFil );
    			} catch ( Exception err ) {
    			}
    		}
    	}
    }
}
