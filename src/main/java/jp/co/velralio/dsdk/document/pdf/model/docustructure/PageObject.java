package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import jp.co.velralio.dsdk.document.pdf.PdPageRotation;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.RectangleArrayObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * The PageObject class is an information depository related to page. 
 * The following may be used by the PageObject class. These information can inherit PageTreeNode object.
 * You may get these information from a parent node when they do not exist in it.
 * <ul>
 * 	<li>/Rotate</li>
 * 	<li>/MediaBox</li>
 * 	<li>/CropBox</li>
 * 	<li>/Resources</li>
 * </ul>
 */
public class PageObject extends PageTree {
	private PdfStructure pdfFile;
	private boolean isJimonSetted = false;
	private static final int MEDIA_BOX_ARRAY_NUM = 4;
	
	/**
	 * @param pdfStr model of PDF file
	 * @param objectId id that identifies this object
	 */
	public PageObject(PdfStructure pdfStr, int objectId) {
		super(pdfStr, objectId);
		this.pdfFile = pdfStr;
	}

    /**
     * @param pdfStr model of PDF file
     */
	public PageObject(PdfStructure pdfStr) {
		super( pdfStr );
		this.pdfFile = pdfStr;
	}
	
    @Override
    public PageObject[] getLeaf() {
        // A page is its own only leaf, so a tree walk through PageTreeNode.getLeaf collects
        // exactly one entry per page.
        PageObject[] result = new PageObject[1];
        result[0] = this;
        return result;
    }
	
    @Override
    public long getRotate() {
    	// Falls back to the parent without a null check, so a page with no /Rotate must already
    	// have a parent set by addKids.
    	IntegerObj temp = (IntegerObj) getDictionaryObj().get(NameObj.ROTATE);
    	if( temp != null )
            return temp.getValue();
        else
            return getParent().getRotate();
    }

    public void setRotate(PdPageRotation rotation) {
        // Null pointer check
        if(rotation == null) {
            throw new NullPointerException();
        }
        // addPair is used here as a replace, so calling this twice leaves one /Rotate entry
        // holding the latest value.
        getDictionaryObj().addPair(new PairData(NameObj.ROTATE, new IntegerObj(rotation.getRotation())));
    }
    
    @Override
    public float[] getMediaBox() throws RpdfSyntaxException{
        // Search an object name from itself
        RectangleArrayObj obj = (RectangleArrayObj) getDictionaryObj().get(NameObj.MEDIA_BOX);
        // If a media box does not exist in its own dictionary, try to search a parent's dictionary.
        if( obj != null ){
        	return obj.getData();
        }else{
            if( getParent() != null ){
                return getParent().getMediaBox();
            }else{
                // With no /MediaBox anywhere up to the root, the page cannot be laid out, so this
                // fails instead of returning null.
                throw new RpdfSyntaxException( "The Required Entry[/MediaBox] in a page tree node or page objects does not exist." );
            }
        }
    }
    
    @Override
    public float[] getCropBox(){
    	// Search an object name from itself。
        RectangleArrayObj obj = (RectangleArrayObj) getDictionaryObj().get(NameObj.CROP_BOX);
        // If a crop box does not exist in its own dictionary, try to search a parent's dictionary.
        if( obj != null ){
        	return obj.getData();
        }else{
            if( getParent() != null ){            	
                return getParent().getCropBox();
            }else{
				// A missing /CropBox is not an error; callers get null and must fall back to the
				// media box themselves.
				return null;
			}
        }
    }
    
    public void setMediaBox(float[] mediaBox) throws RpdfSyntaxException {
        // Null pointer check。
        if(mediaBox == null) {
            throw new NullPointerException();
        }
        DictionaryObj tDictionaryObj;
        tDictionaryObj = getDictionaryObj();
        // Exactly four values are accepted, as lower-left x, lower-left y, upper-right x,
        // upper-right y; for example {0, 0, 612, 792}.
        if (mediaBox.length != MEDIA_BOX_ARRAY_NUM){
            // TODO throw more concrete exception.
            throw new RpdfSyntaxException();
        }else{
            tDictionaryObj.addPair(
                    // Replace here.
            		new PairData( NameObj.MEDIA_BOX, new RectangleArrayObj(
	                        mediaBox[0]
	                    ,   mediaBox[1]
	                    ,   mediaBox[2]
	                    ,   mediaBox[3]
                    )
                )
            );
        }
    }
	
	public ResourceDictionaryObj getResourceDict() throws RpdfSyntaxException {
		// Search for a name object as its own。
		ResourceDictionaryObj obj = (ResourceDictionaryObj)getDictionaryObj().get(NameObj.RESOURCES);
		// When a resource dictionary doesn't be given directly, try to search a parent's dictionary。
		if( obj != null ){
			return obj;
		}else{
			if( getParent() != null ){
				return getParent().getResourceDict();
			}else{
				// Unlike PageTreeNode, a page with no resources up the chain returns null rather
				// than throwing.
				return null;
			}
		}
	}

	public ResourceDictionaryObj copyResourceDict() throws RpdfSyntaxException{
		// May return a dictionary inherited from an ancestor, so it is copied before being handed
		// out for editing.
		ResourceDictionaryObj wResourceDícObj = this.getResourceDict();
		if (wResourceDícObj == null) {
			// With no resources anywhere, an empty dictionary is returned so callers never receive
			// null.
			return new ResourceDictionaryObj();
		}
		return (ResourceDictionaryObj)wResourceDícObj.reproducedObject();
	}
	
	
	/**
	 * Whether this object has been processed by Jimon exchanger.
	 * When this object is processed, this method returns true. Otherwise false.
	 * 
	 * @return isJimonSetted
	 */
	public boolean isJimonSetted() {
		return isJimonSetted;
	}

	
	/**
	 * Set false or true when Jimon data is copied.
	 */
	public void setJimonSetted(boolean isJimonSetted) {
		this.isJimonSetted = isJimonSetted;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject.getTypeAttribute()
	 */
	protected String getTypeAttribute() {
		// Written as the type attribute when this object is output as XML.
		return "Page";
	}	
}
