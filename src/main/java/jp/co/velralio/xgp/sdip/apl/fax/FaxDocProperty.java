package jp.co.velralio.xgp.sdip.apl.fax;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.RxAdditionalInfo;
import jp.co.velralio.dsdk.function.fax.RxSubject;
import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;
import jp.co.velralio.xgp.sdip.apl.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl.util.PaperSizeTable;
import jp.co.velralio.xgp.sdip.apl.util.ScanPageSizes;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * <p>
 * Builds the properties of a received fax document.
 * </p>
 * 
 */
public class FaxDocProperty {
    // UnifiedContentタイプに設定するプロパティ情報
    // ---------------------------------------------
    // ファイル番号（FaxId）:String
    // 受信日時：date
    // 受信ポート：String
    // ---------------------------------------------
    /**
    * <p>
    * This method gets section properties.
    * </p>
    * 
    * @param fstRx
    *            The FaxStorage object.
    * @return The list that contains section properties.
    */
    public static List getSectionProps(FaxStorage fstRx) {
        // One entry per page, all sharing the same name: the receive date formatted in UTC as
        // yyyyMMddHHmmss, e.g. 20240102030405. A zero page count gives an empty list.
        List l = new ArrayList();
        FastDateFormat fdf = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZone.getTimeZone("UTC"));
        String date = fdf.format(fstRx.getDate());
        // The counter is a short, so it follows getPage() as long as the page count fits in a
        // short.
        for (short i = 0; i < fstRx.getPage(); i++) {
            HashMap propMap = new HashMap();
            propMap.put("name", date);
            l.add(propMap);
        }
        return l;
    }

    /**
     * <p>
     * This method gets the document properties info which to be embedded as
     * data.
     * </p>
     * 
     * @param fstRx
     *            The FaxStorage object.
     * @param l
     *            The list of page image files.
     * @return The map that contains the document properties.
     */
    public static Map getFaxDocProps(FaxStorage fstRx, List l) {
        // #### save docinfo as data ####
        Map docinfo = new HashMap();
        docinfo.put("application", "fax");
        docinfo.put("direction", "in");
        docinfo.put("faxJobId", getFileNumber(fstRx));
        docinfo.put("port", getLinePort(fstRx));
        // The TSI bytes are decoded with the character code reported alongside them; a failed
        // decode is stored as an empty string so the "tsi" key is always present.
        byte[] tsi = fstRx.getTsi();
        short tsiCharCode = fstRx.getTsiCharCode();
        // #### decoding phone number ####
        String decodeText = decodeText(tsi, tsiCharCode);
        if (decodeText == null) {
            decodeText = "";
        }
        docinfo.put("tsi", decodeText);
        // add document properties
        DocumentBuilder.addDocumentProperties(docinfo, fstRx.getDate());
        String faxSubject = null;
        RxAdditionalInfo addInfo = fstRx.getRxAdditionalInfo();
        // A subject is only added for RxSubject additional info; other kinds and a failed decode
        // leave "mailFaxSubject" out of the map entirely.
        if (addInfo != null) {
            if (addInfo instanceof RxSubject) {
                RxSubject subjectObj = (RxSubject) addInfo;
                faxSubject = decodeText(subjectObj.getSubject(), subjectObj.getCharCode());
            }
        }
        if (faxSubject != null) {
            docinfo.put("mailFaxSubject", faxSubject);
        }
        // #### set basic image info (resolution/paperSize/contentType) ####
        if (l != null && l.size() > 0) {
            // Indexes used below: 0 and 2 feed the paper size lookup, 2 and 3 are the x and y
            // resolution, 4 selects the content type.
            int imgSize[] = ScanPageSizes.getImageSize((File) l.get(0));
            if (null != imgSize) {
                String xRes = String.valueOf(imgSize[2]);
                String yRes = String.valueOf(imgSize[3]);
                docinfo.put("xResolution", xRes);
                docinfo.put("yResolution", yRes);
                // The paper size is looked up from element 0 together with the x resolution in
                // element 2.
                String pageSize = PaperSizeTable.getFaxPaperSize(imgSize[0], imgSize[2]);
                docinfo.put("pageSize", pageSize);
                String contentType = ScanPageSizes.getContentType(imgSize[4]);
                docinfo.put("contentType", contentType);
            }
        }
        // #### end ####
        return docinfo;
    }

    /**
     * <p>
     * This method gets basic info for UnifiedContent.
     * </p>
     * 
     * @param fstRx
     *            The FaxStorage object.
     * @return The map that contains the basic info for UnifiedContent.
     */
    public static Map getBasicInfo(FaxStorage fstRx) {
        // UnifiedContentタイプに設定する基本情報
        // ---------------------------------------------
        // 原稿Id：String
        // ページ数：int
        // ポート：String
        // ---------------------------------------------
        Map basicInfo = new LinkedHashMap();
        // Any failure, including an Error, is only printed, so the caller can get a map holding
        // just the keys set before the failure.
        try {
            String faxId = FaxDocSupervisor.getInstance().generateUniqueID(fstRx);
            basicInfo.put("faxId", faxId);
            Integer pageCount = new Integer(fstRx.getPage());
            basicInfo.put("pageCount", pageCount);
            String port = getLinePort(fstRx);
            basicInfo.put("port", port);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return basicInfo;
    }

    /**
     * <p>
     * This method gets fax file number.
     * </p>
     * 
     * @param fstRx
     *            The FaxStorage object.
     * @return The file number.
     */
    public static String getFileNumber(FaxStorage fstRx) {
        // A short file number prints as signed, so values above 32767 come out negative.
        short fileNumber = fstRx.getFileNumber();
        return String.valueOf(fileNumber);
    }

    /**
     * <p>
     * This method translates port number to string value.
     * </p>
     * 
     * @param fstRx
     *            The FaxStorage object.
     * @return The port value string.
     */
    private static String getLinePort(FaxStorage fstRx) {
        // 回線毎
        int port = fstRx.getLine();
        // An unknown line number gives an empty string rather than null.
        String lineString = "";
        switch (port) {
            case 1 :
                // FAX回線（G3-1）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_1;
                break;
            case 2 :
                // FAX回線（G3-2）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_2;
                break;
            case 3 :
                // FAX回線（G3-3）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_3;
                break;
            case 4 :
                // FAX回線（G4）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_G4;
                break;
            case 5 :
                // FAX回線（インターネット）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_INTERNET;
                break;
            case 6 :
                // FAX回線（IP）
                lineString = UnifiedClientConstants.CAPABILITY_FAX_LINE_IP;
                break;
            default :
                break;
        }
        return lineString;
    }

    /**
     * <p>
     * This method gets the date in ISO8601 format.
     * </p>
     * 
     * @param fstRx
     *            The FaxStorage object.
     * @return The date string in ISO8601 format.
     */
    public static String getGenerationDate(FaxStorage fstRx) {
        // Same instant as the section name, but with 'T' and 'Z' markers, e.g. 20240102T030405Z.
        // This value is part of the fax id, so changing the pattern changes every id and stops
        // matches against ids already saved in the retry list.
        FastDateFormat fdf = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'", TimeZone
                .getTimeZone("UTC"));
        return fdf.format(fstRx.getDate());
    }

    /**
     * <p>
     * This method decodes text based on character encoding.
     * </p>
     * 
     * @param field
     *            The byte array which contains the text.
     * @param encodingtype
     *            The type of encoding.
     * @return The decoded string, or null if decoding failed.
     */
    private static String decodeText(byte[] field, short encodingtype) {
        // Codes 0, 1 and any unknown code all map to MS932. An unsupported charset or a null array
        // is swallowed and yields null, so callers must handle null.
        String decodeText = null;
        try {
            if (encodingtype == 0) {
                decodeText = new String(field, "MS932");
            } else if (encodingtype == 1) {
                decodeText = new String(field, "MS932");
            } else if (encodingtype == 2) {
                decodeText = new String(field, "Cp1252");
            } else if (encodingtype == 3) {
                decodeText = new String(field, "Cp1250");
            } else if (encodingtype == 4) {
                decodeText = new String(field, "Cp1253");
            } else if (encodingtype == 5) {
                decodeText = new String(field, "Cp1251");
            } else if (encodingtype == 6) {
                decodeText = new String(field, "Cp1254");
            } else if (encodingtype == 7) {
                decodeText = new String(field, "Cp1257");
            } else if (encodingtype == 8) {
                decodeText = new String(field, "MS936");
            } else if (encodingtype == 9) {
                decodeText = new String(field, "MS950");
            } else if (encodingtype == 10) {
                decodeText = new String(field, "Cp1255");
            } else if (encodingtype == 11) {
                decodeText = new String(field, "Cp1256");
            } else if (encodingtype == 12) {
                decodeText = new String(field, "MS874");
            } else if (encodingtype == 13) {
                decodeText = new String(field, "Cp949");
            } else {
                decodeText = new String(field, "MS932");
            }
        } catch (Exception e) {
        }
        return decodeText;
    }
}
