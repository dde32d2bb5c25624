package jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * The ColorSpaceDeviceRGB class.
 */
public class ColorSpaceDeviceRGB extends ColorSpaceObject {

    /**
     * Written as the second element of the color space array, after /Pattern, by setColorSpace in
     * the constructor.
     */
    private final NameObj colorSpace = new NameObj("/DeviceRGB");
    
    /**
     * Creates an instance with the PdfStructure and the alias name string.
     * @param pdfStructure
     * 			The PdfStructure
     * @param aliasName
     * 			The alias name string
     */
    public ColorSpaceDeviceRGB(PdfStructure pdfStructure, String aliasName){
    	this(pdfStructure,new NameObj(aliasName));
    }

    /**
     * Creates an instance with the PdfStructure and the alias name NameObj.
     * This constructor is called in ColorSpaceFactory#createColorSpaceObject(int) method.
     * 
     * @param pdfStructure
     * @param aliasName
     */
    public ColorSpaceDeviceRGB(PdfStructure pdfStructure, NameObj aliasName) {
    	super(pdfStructure,aliasName);
    	
        RPDF_LOG.println("ColorSpaceDeviceRGB");
        // Must run after super(), which leaves the array unset; until this call getBytesIterator
        // has no array to write.
        super.setColorSpace(colorSpace);
    }

}
