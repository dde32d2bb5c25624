package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfUnsupportedException;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * The FontFactory Class.
 */
public class FontFactory {

    /**
     * Index i here must match index i in SUPPORTED_FONTS_CLASSNAME; the lookup goes by position,
     * so both arrays change together.
     */
    private final String[] SUPPORTED_FONTS = new String[] {"Helvetica", "MS-Gothic", "MS-Mincho"};
    private final String[] SUPPORTED_FONTS_CLASSNAME = new String[] {
    		"jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontHelvetica",
    		"jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontMSGothic",
    		"jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontMSMincho"
    };
    /**
     * Prefix for the unique alias each created font gets from the structure.
     */
    private static final String FONT_PREFIX = "/Rfn";
    
    /**
     * Caches one FontObject per supported font name, so repeated requests share one alias and one
     * written font.
     */
    private Map useFontObjMap;
    private PdfStructure pdfStructure;

    /**
     * Creates a FontFactory with the PdfStructure
     * @param pdfStructure
     */
    public FontFactory(PdfStructure pdfStructure){
    	if(pdfStructure == null) throw new NullPointerException();
    	this.pdfStructure = pdfStructure;
    	useFontObjMap = new HashMap();
    }

    /**
     * Creates a FontObject with the font name.
     * @param fontName The font name.
     * @return a FontObject
     * @throws RpdfException
     */
    public FontObject createFontObjectIfNessesary(String fontName)
    	throws RpdfException{

    	// A null or unknown name matches nothing and raises RpdfUnsupportedException.
    	for(int i=0;i<SUPPORTED_FONTS.length;i++){
    		String fn=SUPPORTED_FONTS[i];
    		if(fn.equals(fontName)){
    			FontObject useObj=(FontObject)useFontObjMap.get(fontName);
    			if(useObj == null) {
        			useObj = createFontObject(i);
        			useFontObjMap.put(fontName,useObj);
    			}
    			return useObj;
    		}
    	}
    	throw new RpdfUnsupportedException(
    			new StringBuffer().append("\"").append(fontName).append("\"").append(" is not supported.").toString());
    }

     /**
      * Creates a FontObject
      * 
      * @param index
	 * @return a FontObject.
	 * @throws RpdfException
      */
    private FontObject createFontObject(int index)
    	throws RpdfException{
    	// Each font class needs a public (PdfStructure, NameObj) constructor. Any failure is
    	// logged and rethrown as RpdfInnerException without its cause.
    	try {
			Class fontClass = Class.forName(SUPPORTED_FONTS_CLASSNAME[index]);
            Class[] types = { PdfStructure.class, NameObj.class };
            Constructor cons = fontClass.getConstructor(types);
            Object[] args = new Object[] { pdfStructure, new NameObj(pdfStructure.getNextUniqueName(FONT_PREFIX)) };
            return (FontObject)cons.newInstance(args);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RpdfInnerException();
		}
    }

    /**
     * Checks the font name is contained.
     * @param fontName 
     * @return true if an object for the font name has been created
     */
	public boolean hasObject(String fontName) {
		// True only after createFontObjectIfNessesary has built this font here, not merely when
		// the name is supported.
		FontObject useObj=(FontObject)useFontObjMap.get(fontName);
		if(useObj == null) return false;
		return true;
	}
}
