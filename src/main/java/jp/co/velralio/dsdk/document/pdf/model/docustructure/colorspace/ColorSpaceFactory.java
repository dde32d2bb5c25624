/*
 * Turns a color space name into a shared ColorSpaceObject for the PdfStructure given at
 * construction. A name is matched against SUPPORTED_COLORSPACE, and the matching index picks the
 * class from SUPPORTED_COLORSPACE_CLASSNAME. That class is built by reflection with a fresh
 * "/Rcs"-based alias and cached in useColorSpaceObjMap, so later requests for the same name get
 * that same object. hasObject reads the cache without ever creating an object.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfUnsupportedException;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * The ColorSpaceFactory Class.
 */
public class ColorSpaceFactory {

    /**
     * Parallel to SUPPORTED_COLORSPACE_CLASSNAME: entry i names the class built for name i, so
     * both arrays must be changed together. Names carry no leading slash, so "/DeviceGray" is
     * reported as unsupported.
     */
    private final String[] SUPPORTED_COLORSPACE = new String[] {"DeviceGray", "DeviceRGB"};
    private final String[] SUPPORTED_COLORSPACE_CLASSNAME = new String[] {
    		"jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace.ColorSpaceDeviceGray",
    		"jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace.ColorSpaceDeviceRGB"
    };

    // prefix of the unique alias names given to color space objects
    private static final String COLORSPACE_PREFIX = "/Rcs";
    
    /**
     * Keys are the plain color space names; values are the single object created for each name.
     */
    private Map useColorSpaceObjMap;
    private PdfStructure pdfStructure;

    public ColorSpaceFactory(PdfStructure pdfStructure){
    	if(pdfStructure == null) throw new NullPointerException();
    	this.pdfStructure = pdfStructure;
    	useColorSpaceObjMap = new HashMap();
    }
    
    public ColorSpaceObject createColorSpaceObjectIfNessesary(String colorSpaceName)
    	throws RpdfException{

    	for(int i=0;i<SUPPORTED_COLORSPACE.length;i++){
    		String fn=SUPPORTED_COLORSPACE[i];
    		if(fn.equals(colorSpaceName)){
    			// one object per color space name is created and reused
    			ColorSpaceObject useObj=(ColorSpaceObject)useColorSpaceObjMap.get(colorSpaceName);
    			// A unique alias is taken from pdfStructure only on this first creation, so repeat
    			// requests do not use up names.
    			if(useObj == null) {
        			useObj = createColorSpaceObject(i);
        			useColorSpaceObjMap.put(colorSpaceName,useObj);
    			}
    			return useObj;
    		}
    	}
    	// Also reached for null, since equals(null) is false; for example "CMYK" gives the message
    	// "CMYK" is not supported.
    	throw new RpdfUnsupportedException(
    			new StringBuffer().append("\"").append(colorSpaceName).append("\"").append(" is not supported.").toString());
    }

     /**
      * Creates a ColorSpaceObject
      * 
      * @param index
	 * @return a ColorSpaceObject.
	 * @throws RpdfException
      */
    private ColorSpaceObject createColorSpaceObject(int index)
    	throws RpdfException{
    	try {
			Class fontClass = Class.forName(SUPPORTED_COLORSPACE_CLASSNAME[index]);
            Class[] types = { PdfStructure.class, NameObj.class };
            Constructor cons = fontClass.getConstructor(types);
            // The class must be public, extend ColorSpaceObject and declare a public
            // (PdfStructure, NameObj) constructor; otherwise the reflective call fails and
            // RpdfInnerException is thrown.
            Object[] args = new Object[] { pdfStructure, new NameObj(pdfStructure.getNextUniqueName(COLORSPACE_PREFIX)) };
            return (ColorSpaceObject)cons.newInstance(args);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RpdfInnerException();
		}
    }

	/**
	 * Returns false both for unsupported names and for supported ones not yet requested.
	 */
	public boolean hasObject(String colorSpaceName) {
		ColorSpaceObject useObj=(ColorSpaceObject)useColorSpaceObjMap.get(colorSpaceName);
		if(useObj == null) return false;
		return true;
	}
}
