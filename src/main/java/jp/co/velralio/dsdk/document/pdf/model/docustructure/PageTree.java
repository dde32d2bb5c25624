package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * This is an abstract class containing information when gather PageObject instances.
 * When a structure of the PageTree class has PageObject instances, 
 * browsers recognize leaf nodes. A node of which PageTree has must have the following 
 * information shown below. If leaf nodes do not have this information, nodes in a upper 
 * level defined this as the array of the child nodes retain the information.
 * <ul>
 * 	<li>Rotate</li>
 * 	<li>MediaBox</li>
 * 	<li>CropBox</li>
 * 	<li>Resource</li>
 * </ul>
 */
public abstract class PageTree extends PdfObject {
	/**
	 * Stays null until setParent is called; the root has no parent, and lookups of inherited
	 * values end there.
	 */
	private PageTree parent = null;

    /**
     * @param pdfStr model of PDF file
     */
	public PageTree(PdfStructure pdfStr, int objectId) {
		// Passes null dictionary and stream, so a subclass must set a dictionary before the
		// inherited getters use it.
		super(pdfStr, null, null, objectId);
	}

    /**
     * @param pdfStr model of PDF file
     * @throws NullPointerException when you pass null
     */
	public PageTree(PdfStructure pdfStr) {
		super(pdfStr);
	}
	
    /**
     * getting the parent object.
     * @return parent node
     */
	public PageTree getParent() {
		return parent;
	}

    /**
     * @param newParent the parent node of this class
     * @throws NullPointerException when you pass null
     */
	public void setParent(PageTree newParent) {
        // Null is rejected, so a parent can be attached but never cleared through this method.
        if(newParent == null) {
            throw new NullPointerException();
        }
		parent = newParent;
	}
	
    /**
     * Get the array object of the PageObject object 
     * the instance hierarchically manages.
     * @return array of children
     */
    public abstract PageObject[] getLeaf();

    /**
     * getting inheritable attributes of PDF objects(called Rotate).
     * @return rotate specification of the node
     */
    public abstract long getRotate();

	/**
	 * Get rotation defined for default. This is "0" by default.
	 * @return default rotate specification.
	 */
    int getDefaultRotate(){
    	// Only the root node falls back to this value, when no /Rotate exists anywhere on the
    	// chain.
    	return DEFAULT_ROTATE;
    }

    /**
     * Constant defining the default rotation.
     */
    private static final int DEFAULT_ROTATE = 0;
    
    /**
     *  getting inheritable attributes of PDF objects (called MediaBox).
     * @return media box specification of the page
     * @throws RpdfSyntaxException
     */
    public abstract float[] getMediaBox() throws RpdfSyntaxException;
    
    /**
     * getting inheritable attributes of PDF objects (called CropBox).
     * @return crop box specification of the page
     */
    public abstract float[] getCropBox();
    
    /**
     * getting inheritable attributes of PDF objects (called Resource).
     * @return resource specification of the page
     * @throws RpdfSyntaxException
     */
    public abstract ResourceDictionaryObj getResourceDict() throws RpdfSyntaxException;
}
