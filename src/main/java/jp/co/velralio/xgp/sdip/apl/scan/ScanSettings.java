/*
 * Collects scan attributes from a key/value map into one shared ScanData object and adjusts values
 * the device or configuration cannot support. getInstance creates the instance and its ScanData
 * together, and both are held statically, so every caller reads and writes the same data.
 * setAttributes sends each recognised key to a setter. It then always sets the PDF tool names,
 * swaps the auto media size in scan sync mode, and reads JPEG compression and rotation correction
 * from settings. The resolution, duplex and original-type setters substitute a fallback value
 * instead of failing on unsupported input.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;

/**
 * Holds the scan settings passed to the scan function.
 */
public class ScanSettings {
    /**
     * Checked together with the null test on instance, so a new instance is built if either the
     * flag is false or instance is null.
     */
    private static boolean initialized = false;
    private static ScanSettings instance;
    /**
     * Static, so it is shared across instances; getInstance replaces it and finalize clears it.
     */
    private static ScanData scanData;

    /**
     * Returns the shared instance, creating it together with its scan data on first use.
     * 
     * @return  ScanSettings
     */
    public static ScanSettings getInstance(){
        // A fresh ScanData is created with each new instance, so settings applied earlier are
        // dropped at that point.
        if ((!initialized) || (instance == null)) {
            instance = new ScanSettings();
            scanData = new ScanData();
            initialized = true;
        }
        return instance;
    }
    
    /**
     * @return  ScanData
     */
    public ScanData getScanData() {
        return scanData;
    }
    
    /**
     * Applies the given scan attributes to the scan data.
     */
    public void setAttributes(Map map) throws NullPointerException, ClassCastException {
        // Keys that match no branch are ignored; a null map throws NullPointerException, and a
        // non-String key or value throws ClassCastException.
        Iterator itr = map.keySet().iterator();
        
        while (itr.hasNext()) {
            String key = (String) itr.next();
            
            if (ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE.equals(key)) {
                setMediaSize((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_RESOLUTION.equals(key)) {
                setResolution((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_ORIENTATION.equals(key)) {
                setOrientation((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_DUPLEX.equals(key)) {
                setDuplex((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_DUPLEX_ORIENTATION.equals(key)) {
                setDuplexOrientation((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_IMAGE_ADS.equals(key)) {
                setImageAds((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_IMAGE_DENSITY.equals(key)) {
                setImageDensity((String)map.get(key));
            } else if (ScanAttrConsts.SCAN_ATTR_ORG_TYPE.equals(key)) {
                
                // Searchable PDF needs OCR support; otherwise fall back to JPEG (color) or TIFF (b/w)
                String orgType = (String) map.get(ScanAttrConsts.SCAN_ATTR_ORG_TYPE);
                // The file format comes from the color key or the black-and-white key, depending
                // on the original type. Example: a color type asking for searchable PDF on a
                // device without OCR support ends up as "JPEG".
                String fileFormat = null;
                if (AppConfig.getInstance().isColorScanOrgType(orgType)) {
                    fileFormat = (String) map.get(ScanAttrConsts.SCAN_ATTR_FILE_FORMAT_COLOR);
                    if (!AppConfig.getInstance().isSupportedOcr()) {
                        if (AppConfig.getInstance().isSearchablePdf(fileFormat)) {
                            fileFormat = "JPEG";
                        }
                    }
                } else {
                    fileFormat = (String) map.get(ScanAttrConsts.SCAN_ATTR_FILE_FORMAT_BW);   
                    if (!AppConfig.getInstance().isSupportedOcr()) {
                        if (AppConfig.getInstance().isSearchablePdf(fileFormat)) {
                            fileFormat = "TIFF";
                        }
                    }
                }
                // The original type is still adjusted for monochrome devices inside setOrgType,
                // after the file format has been chosen.
                setOrgType((String)map.get(key), fileFormat);
                
            } else if (ScanAttrConsts.SCAN_ATTR_SOURCE_MODE.equals(key)) {
                
                // Batch and SADF modes are chosen by the countdown setting of the next scan
                if (ScanAttrConsts.SOURCE_MODE_BATCH_MODE.equals(map.get(key))) {
                    // If the setting is absent, the default of false keeps a batch request in
                    // batch mode unless countdown is configured; when countdown is configured, the
                    // batch request becomes SADF.
                    if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.uiaction.nextScan.Batch.doCountDown", false)) {
                        setSourceMode(ScanAttrConsts.SOURCE_MODE_SADF_MODE);
                    } else {
                        setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
                    }
                } else if (ScanAttrConsts.SOURCE_MODE_SADF_MODE.equals(map.get(key))) {
                    // If the setting is absent, the default of true keeps an SADF request in SADF;
                    // it becomes batch only when countdown is turned off.
                    if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.uiaction.nextScan.SADF.doCountDown", true)) {
                        setSourceMode(ScanAttrConsts.SOURCE_MODE_SADF_MODE);
                    } else {
                        setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
                    }
                } else if (ScanAttrConsts.SOURCE_MODE_MIXBATCH_MODE.equals(map.get(key))) {
                	// Mixed batch is scanned in batch mode and flagged on the event processor
                    setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
                    
                    // This flag is set only to true in this class and is not reset here.
                    ScanEventProcessor.getInstance().setMixBatchScanning(true);
                    
                } else {
                	// Any other source mode, null included, is passed through unchanged.
                	setSourceMode((String)map.get(key));
                }
            } else if(ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_LANGUAGE.equals(key)) {
                String searchablePdfLang = (String) map.get(key);
                scanData.setSearchablePdfLanguage(searchablePdfLang);
            } else if(ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_BLANK_DETECT.equals(key)) {
                String searchablePdfBlankDetect = (String) map.get(key);
                scanData.setSearchablePdfBlankDetect(searchablePdfBlankDetect);
            } else if(ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_BLANKDETECT_LEVEL.equals(key)) {
                String searchablePdfBlankDetectLevel = (String) map.get(key);
                scanData.setSearchablePdfBlankDetectLevel(searchablePdfBlankDetectLevel);
            }
        }

        // PDF tool names
        setPdfCreateToolName(System.getProperty("gsnx.displayName"));
        // The producer name is always set to an empty string.
        setPdfProduceToolName("");

        // In scan sync mode the auto media size is replaced by the sync-mode size
        if (AppConfig.isScanSyncMode()) {
            // Runs after the loop, so it sees the final media size whatever the key order; if the
            // map had no media size, the value already held in ScanData is checked.
            if (ScanAttrConsts.MEDIA_SIZE_AUTO.equals(getMediaSize())) {
                setMediaSize(ScanAttrConsts.MEDIA_SIZE_SYNC_MODE);
            }
        }
        
        // Both of these run on every call, whatever the map contains.
        setJpegComp();
        setCorrectMode();
        
    }

    public String getMediaSize() {
       return scanData.getScanMediaSizeName();
    }
    public String getResolution() {
       return scanData.getScanFeedResolutionName();
    }
    public String getOrientation() {
       return scanData.getScanFeedDirection();
    }
    public String getDuplex() {
       return scanData.getScanOneOrTwoSide();
    }
    public String getDuplexOrientation() {
       return scanData.getScanLRorUD();
    }
    public String getImageAds() {
       return scanData.getScanImageAdsName();
    }
    public String getImageDensity() {
       return scanData.getScanImageDensityName();
    }
    public String getOrgType() {
       return scanData.getScanOrgTypeName();
    }
    public String getSourceMode() {
       return scanData.getScanSourceModeName();
    }
   
    public void setMediaSize(String mediaSize) {
    	scanData.setScanMediaSizeName(mediaSize);
    }
    
    public void setResolution(String resolution) {
    	
    	// Falls back to the default resolution when the device does not support the requested one
        String realScanRslolution = defaultResolution;
        // A null or non-numeric value throws NumberFormatException out of setAttributes. Numbers
        // not listed here, 200 for example, keep the default. Example: "600" on a device without
        // 600 dpi support stores the default.
        switch (Integer.valueOf(resolution)) {
            case 100:
                if (AppConfig.isScanResolution100dpi()) {
                	realScanRslolution = resolution;
                }
                break;
            case 150:
                if (AppConfig.isScanResolution150dpi()) {
                	realScanRslolution = resolution;
                }
                break;
            case 300:
                if (AppConfig.isScanResolution300dpi()) {
                	realScanRslolution = resolution;
                }
                break;
            case 400:
                if (AppConfig.isScanResolution400dpi()) {
                	realScanRslolution = resolution;            	
                }
                break;
            case 600:
                if (AppConfig.isScanResolution600dpi()) {
                	realScanRslolution = resolution;
                }
                break;
        }
    	
    	scanData.setScanResolutionName(realScanRslolution);
    	
    }
    
    public void setOrientation(String orientation) {
        scanData.setScanFeedDirection(orientation);
    }
    
    public void setDuplex(String duplex) {

        // Two-sided scanning falls back to one-sided when the device has no duplex
        String affectedSides = duplex;
        // Only the two-sided value is checked; any other value is stored as given.
        if (ScanAttrConsts.DUPLEX_TWO_SIDED.equals(duplex)) {
            if (!AppConfig.isScanSidesDuplex()) {
            	affectedSides = ScanAttrConsts.DUPLEX_ONE_SIDED;
            }
        }
    	scanData.setScanOneOrTwoSide(affectedSides);
    }
    
    public void setDuplexOrientation(String duplexOrientation) {
        scanData.setScanLRorUD(duplexOrientation);
    }
    
    public void setImageAds(String imageAds) {
        scanData.setScanImageAds(imageAds);
    }
    
    public void setImageDensity(String imageDensity) {
        scanData.setScanImageDensity(imageDensity);
    }
    
    public void setOrgType(String orgType) {
        
        // Both overloads share adjustOrgType, so the monochrome replacement applies whichever one
        // is called.
        String adjustedOrgType = null;
        adjustedOrgType = adjustOrgType(orgType);
        
        scanData.setScanOrgType(adjustedOrgType);
        
    }
    
    public void setOrgType(String orgType, String fileFormat) {
        
        String adjustedOrgType = null;
        adjustedOrgType = adjustOrgType(orgType);
        
        scanData.setScanOrgType(adjustedOrgType, fileFormat);
    }
    
    public void setSourceMode(String sourceMode) {
        scanData.setScanSourceMode(sourceMode);
    }
    
    public void setJpegComp() {
		String key = "XG-SDiP_Application.mfp.JpegComp";
		// The value -1 is used when the setting is missing and is passed on unchanged.
		long jpegComp = GCAdapter.getLongWithFullId(key, -1);
		
		// Any Throwable from ScanData is printed and swallowed, so setAttributes still goes on to
		// setCorrectMode.
		try {
			scanData.setJpegComp(jpegComp);
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}	
    }
    
    protected void finalize() {
        // scanData is static, so clearing it here affects the data every caller sees.
        if (scanData != null) {
            scanData.clear();
            scanData = null;
        }
    }

    /**
     * Resolution stored by setResolution when the requested one is unsupported or not in its
     * switch.
     */
    private static final String defaultResolution = ScanAttrConsts.RESOLUTION_200;
    private static final String defaultOrgType = ScanAttrConsts.ORG_TYPE_OCR_TYPE;

    /**
     * Monochrome devices cannot scan the full-color types; those are replaced by the default type.
     */
	private static String adjustOrgType(String orgType) {
	    String adjustedOrgType = orgType;
	    
	    // Color models keep any value. On other models only the two full-color types are replaced
	    // with defaultOrgType, and every other value passes through.
	    if (!DeviceInfo.getInstance().isColorModel()) {
	        if (ScanAttrConsts.ORG_TYPE_FULL_COLOR_MIXED_TYPE.equals(orgType)) {
	        	adjustedOrgType = defaultOrgType;
	        } else if (ScanAttrConsts.ORG_TYPE_FULL_COLOR_PHOTO_TYPE.equals(orgType)) {
	        	adjustedOrgType = defaultOrgType;
	        }
	    }
	    return adjustedOrgType;
	}

	
    public void setPdfCreateToolName(String pdfCreateToolName) {
        scanData.setPdfCreateToolName(pdfCreateToolName);
    }

    public void setPdfProduceToolName(String pdfProduceToolName) {
        scanData.setPdfProduceToolName(pdfProduceToolName);
    }
    
    public void setCorrectMode() {
    	boolean correctMode = false;
        String mode = GCAdapter.getStringWithFullId("XG-SDiP_Application.Environment.Mode");
        // "embedded" mode forces rotation correction on; in other modes, the CorrectRotation
        // setting decides, and it defaults to false.
        if ("embedded".equals(mode)) {
            correctMode = true;
        } else {
            correctMode = GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Function.CorrectRotation", false);
        }
        scanData.setCorrectMode(correctMode);
    }
 
}
