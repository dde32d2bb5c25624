package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.io.PrintStream;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.RectangleArrayObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * PageTreeNode object is frequently used when the contents is accessed randomly.
 * Compared to the page tree structure, this enables to check the contents length with a small number of I/Os.
 * It is possible to get an array of children's PageObject instances and to handle attributes of the page unit.
 */
public class PageTreeNode extends PageTree {
	private List kids;
	private IndirectObjFactory indirectObj = null;

    /**
     * @param pdfStr model of PDF file
     * @param objectId object id that the pdfStr recognizes for identifying its object instances
     * @throws NullPointerException when you pass null
     */
	public PageTreeNode(PdfStructure pdfStr, int objectId) {
		super(pdfStr, objectId);
		// Kids keep their insertion order; that order becomes the order of /Kids and of the pages
		// returned by getLeaf.
		kids = new Vector();
		this.indirectObj = pdfStr.getIndirectObjFactory();
	}

    /**
     * @param pdfStr model of PDF file
     */
	public PageTreeNode(PdfStructure pdfStr) {
		super(pdfStr);
		kids = new Vector();
		this.indirectObj = pdfStr.getIndirectObjFactory();
	}
	
    /**
     * @param kid child node
     * @throws NullPointerException when you pass null
     */
	public void addKids(PageTree kid) {
        if(kid == null) {
            throw new NullPointerException();
        }
		kids.add(kid);
		// Linking the parent here is what lets a kid inherit /Rotate, /MediaBox, /CropBox and
		// /Resources from this node.
		kid.setParent(this);
	}
	
    /**
     * getting children nodes of the node.
     * @return list of children
     */
	public PageTree[] getKids() {
		PageTree[] obj = new PageTree[0];
		return (PageTree[])kids.toArray(obj);
	}

	/**
	 * creates BytesIterator composed of the inner objects.
	 */
	public BytesIterator getBytesIterator() {
		RPDF_LOG.println("PageTreeNode getBytesIterator()");
		
        DictionaryObj dictionaryObj = getDictionaryObj();
        // The node may be built without a dictionary; an empty one is created so the required
        // entries can still be added.
        if(dictionaryObj == null)
           dictionaryObj = new DictionaryObj();

		dictionaryObj.addPair( new PairData(NameObj.TYPE, NameObj.PAGES) );

        PageObject kids[] = getLeaf();
		// /Count is the number of page leaves below this node, not the number of direct kids; a
		// node with two subnodes of three pages each gives 6.
		dictionaryObj.addPair( new PairData(NameObj.COUNT, new IntegerObj(kids.length)) );
		RPDF_LOG.println(this.getDirectDecl()+" /Count "+kids.length);
		

		ArrayObj arrayObj = new ArrayObj();
		for(int i = 0 ; i < this.kids.size(); i++){
			// /Kids lists only direct children, as indirect references, while /Count counts every
			// page below.
			arrayObj.add(indirectObj.createIndirectObj((PdfObject)(this.kids.get(i))));
		}

		dictionaryObj.addPair( new PairData(NameObj.KIDS, arrayObj) );

		// The rebuilt dictionary is stored before the parent class serialises it, so the written
		// object holds the current /Count and /Kids.
		setDictionaryObj(dictionaryObj);
		
		return super.getBytesIterator();
	}

    @Override
    public PageObject[] getLeaf() {
        List result = new Vector();
        for(int i=0; i < kids.size(); i++ ) {
            // Depth-first walk, so pages come out in document order, left to right through the
            // kids.
            PageObject[] leaf = ((PageTree) kids.get(i)).getLeaf();
            for(int j=0; j < leaf.length; j++ )
                result.add( leaf[j] );
        }
        return (PageObject[]) result.toArray(new PageObject[ result.size() ]) ;
    }
	
	
    /**
     * An entry of this node's own dictionary, or null when the node was built without one.
     */
    private PdfBasicObject getOwnEntry(NameObj key)
    {
        return getDictionaryObj() == null ? null : getDictionaryObj().get(key);
    }

    @Override
    public long getRotate()
    {
        IntegerObj temp = (IntegerObj) getOwnEntry(NameObj.ROTATE);
        if( temp != null )
        {
            return temp.getValue();
        }else
        {
            // Only the root, which has no parent, uses the default rotation.
            if( getParent() != null) return getParent().getRotate();
            
            return getDefaultRotate();
        }
    }


    @Override
    public float[] getMediaBox() throws RpdfSyntaxException
    {
        // Search a node object from its own。
        RectangleArrayObj obj = (RectangleArrayObj) getOwnEntry(NameObj.MEDIA_BOX);
        // If a media box does not exist in its own dictionary, try to search a parent's dictionary.
        if( obj != null )
        {
            return obj.getData();
        }
        else
        {
            if( getParent() != null )
                return getParent().getMediaBox();
            else
	            throw new RpdfSyntaxException( "The Required Entry[/MediaBox] in a page tree node or page objects does not exist." );
	                
        }
    }

    @Override
    public float[] getCropBox()
    {
        // Search a node object from its own。
        RectangleArrayObj obj = (RectangleArrayObj) getOwnEntry(NameObj.CROP_BOX);
        // If a crop box does not exist in its own dictionary, try to search a parent's dictionary.
        if( obj != null )
        {
            return obj.getData();
        }
        else
        {
            if( getParent() != null )
            {            	
                return getParent().getCropBox();
            }
            else
            {
				return null;
			}
        }
    }

    @Override
    public ResourceDictionaryObj getResourceDict() throws RpdfSyntaxException
    {
        // Search for a node object from its own。
        ResourceDictionaryObj obj = (ResourceDictionaryObj) getOwnEntry(NameObj.RESOURCES);
        // When a resource dictionary doesn't be given directly, try to search a parent's dictionary。
        if( obj != null )
        {
            return obj;
        }
        else
        {
            if( getParent() != null )
                return getParent().getResourceDict();
            else
                throw new RpdfSyntaxException();
	                
        }
    }

	public void outputXmlFormat(PrintStream psRecordStart, Stack queueChilds){
		StringBuffer sbTmp = new StringBuffer();
		sbTmp.append( "<PdfObject ");
		sbTmp.append(" type = \"");
		sbTmp.append("Pages\"");
		sbTmp.append( " objectId=\"" + this.getObjectId() + "\"");
		sbTmp.append( " generationId=\"" + this.getGenerationId() + "\"");
		sbTmp.append( ">" );
		psRecordStart.println( sbTmp.toString() );

		DictionaryObj d = this.getDictionaryObj();
		// As in getBytesIterator, a node built without a dictionary gets an empty one here.
		if (d == null) {
			d = new DictionaryObj();
			setDictionaryObj(d);
		}

		ArrayObj pt = new ArrayObj();
		for(int i = 0 ; i < kids.size(); i++){
			PageTree tmp = (PageTree)kids.get(i);
			pt.add( this.indirectObj.createIndirectObj(tmp) );
			// Kids are pushed so the caller can visit them next and write each child's own XML
			// element.
			queueChilds.push(tmp);
		}
		// Rewrites /Kids in the stored dictionary, replacing any earlier entry, so the XML shows
		// the current children.
		d.addPair(new PairData(NameObj.KIDS, pt));
		d.outputXmlFormat(psRecordStart,queueChilds);
		psRecordStart.println( "</PdfObject>" );
	}
}
