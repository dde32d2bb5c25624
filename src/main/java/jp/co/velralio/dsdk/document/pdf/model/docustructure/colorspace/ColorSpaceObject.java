/*
 * Holds one color space as a two-entry array, together with the alias name under which it is
 * referenced. The subclasses in this package supply the device name through setColorSpace.
 * getBytesIterator writes the array as an indirect object and records the object's byte offset in
 * the cross-reference table.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ReferredPdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * The ColorSpaceObject class.
 */
public class ColorSpaceObject extends PdfObject implements ReferredPdfObject {

    private NameObj aliasName;
	private ArrayObj arrayObj;

    public ColorSpaceObject(PdfStructure pdfStructure, NameObj aliasName){
    	super(pdfStructure);
        if(aliasName == null) throw new NullPointerException();
        this.aliasName = aliasName;
    }

	public final NameObj getAliasName() {
		return aliasName;
	}

	/**
	 * Must run before getBytesIterator, which reads arrayObj. The array always has NameObj.PATTERN
	 * first and the given device name second. A later call replaces the whole array.
	 */
	void setColorSpace(NameObj colorSpace){
		if(colorSpace == null) throw new NullPointerException();
		this.arrayObj = new ArrayObj();
		arrayObj.add(NameObj.PATTERN);
		arrayObj.add(colorSpace);
	}
	
	public BytesIterator getBytesIterator() {
        ConcatBytesItr concatBytesItr = new ConcatBytesItr();

        // Added ahead of the declaration so that, when it runs during writing, getCurrentOffset
        // gives the position where this object's declaration begins, and that offset is what goes
        // into the cross-reference table.
        LazyAction doLazyUpdateXRef=new LazyAction(){
			public BytesIterator doAction() {
				long offset=getPdfStr().getCurrentOffset();
				getPdfStr().updateXRefTable(ColorSpaceObject.this, offset);
				return null;
			}
        };
		concatBytesItr.add(new LazyActionNullBytesItr(doLazyUpdateXRef));
        
        // Direct decl 0 0 obj
        concatBytesItr.add(new StringBytesItr(getDirectDecl()));
        // the color space array
        concatBytesItr.add(new BytesAggregateBytesItr(arrayObj));

        // Carriage returns separate the array from "endobj" and end the object.
        StringBuffer sbBack = new StringBuffer();
        sbBack.append("\r");
        sbBack.append("endobj");
        sbBack.append("\r");
        concatBytesItr.add(new StringBytesItr(sbBack.toString()));
		return concatBytesItr;
	}

}
