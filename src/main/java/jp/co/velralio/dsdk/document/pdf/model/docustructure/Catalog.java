package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.LiteralStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * Catalog class. A key of the dictionary object that is a basic element of the
 * PDF document body is "Root".
 * 
 */
public class Catalog extends PdfObject {

	/**
	 * Written as the OutputConditionIdentifier string of the single OutputIntent entry built by
	 * the PDF/A constructor.
	 */
	static final String STR_OUTPUTCONDITIONIDENTIFIER = "sRGB";

	/*
	 * IndirectObj factory.
	 */
	private IndirectObjFactory indirectObj = null;

	/**
	 * root node of PageTreeNode.
	 */
	private PageTreeNode rootNode;

	/**
	 * Constructor with setting the object ID number.
	 * 
	 * @param pdf
	 *            Top-level object of the model data structure that processes
	 *            the document PDF.
	 * @param objectId
	 *            Object ID number.
	 */
	public Catalog(PdfStructure pdf, int objectId) {
		// Neither page tree nor dictionary is set here, so rootNode stays null until setRootNode
		// is called; outputXmlFormat depends on it.
		super(pdf, null, null, objectId);

		indirectObj = pdf.getIndirectObjFactory();
	}

	/**
	 * Constructor.
	 * 
	 * @param pdf
	 *            Top-level object of the model data structure that processes
	 *            the document PDF.
	 * @param rootNode
	 *            root node of PageTreeNode.
	 */
	public Catalog(PdfStructure pdf, PageTreeNode rootNode) {
		super(pdf);

		// A null root is rejected up front because the Pages entry is made from it straight away.
		if (rootNode == null) {
			throw new NullPointerException();
		}

		this.rootNode = rootNode;

		DictionaryObj dict = new DictionaryObj();

		// Type key.
		PairData pair1 = new PairData(NameObj.TYPE, NameObj.CATALOG);
		dict.addPair(pair1);

		indirectObj = pdf.getIndirectObjFactory();

		// Pages key.
		PairData pair2 = new PairData(NameObj.PAGES, indirectObj
				.createIndirectObj(rootNode));
		dict.addPair(pair2);

		super.setDictionaryObj(dict);
	}

	/**
	 * Constructor for PDF/A output: adds Metadata and an OutputIntents array next to Type and
	 * Pages. All three arguments are required and a null throws NullPointerException.
	 */
	public Catalog(PdfStructure pdf, PageTreeNode rootNode, MetadataObject meta, ICCProfileStreamObject prof) {
		super(pdf);

		if (rootNode == null) {
			throw new NullPointerException();
		}
		
		if (meta == null) {
			throw new NullPointerException();
		}
		
		if (prof == null) {
			throw new NullPointerException();
		}

		this.rootNode = rootNode;

		DictionaryObj dict = new DictionaryObj();

		// Type key.
		PairData pair1 = new PairData(NameObj.TYPE, NameObj.CATALOG);
		dict.addPair(pair1);

		indirectObj = pdf.getIndirectObjFactory();

		// Pages key.
		PairData pair2 = new PairData(NameObj.PAGES, indirectObj
				.createIndirectObj(rootNode));
		dict.addPair(pair2);
		
		// Calls the same factory getter again; the returned reference replaces the one already
		// held.
		indirectObj = pdf.getIndirectObjFactory();

		// Metadata key.
		PairData pair3 = new PairData(NameObj.METADATA, indirectObj
				.createIndirectObj(meta));
		dict.addPair(pair3);
		
		
		// OutputIntent key.
		DictionaryObj outInt = new DictionaryObj();

		// S Key
		PairData subPair = new PairData(NameObj.S, NameObj.GTS_PDFA1);
		outInt.addPair(subPair);

		indirectObj = pdf.getIndirectObjFactory();

		// DestOutputProfile Key(ICC_PROFILE)
		PairData subPair1 = new PairData(NameObj.DESTOUTPUTPROFILE, indirectObj
				.createIndirectObj(prof));
		outInt.addPair(subPair1);
		
		// Type Key(OutputIntent)
		PairData subPair2 = new PairData(NameObj.TYPE, NameObj.OUTPUTINTENT);
		outInt.addPair(subPair2);
		
		// OutputConditionIdentifier Key
		LiteralStringObj substr = new LiteralStringObj(STR_OUTPUTCONDITIONIDENTIFIER);
		PairData subPair3 = new PairData(NameObj.OUTPUTCONDITIONIDENTIFIER, substr);
		outInt.addPair(subPair3);

		// OutputIntents Key
		ArrayObj ary = new ArrayObj();
		// The array holds exactly one OutputIntent, which is an inline dictionary rather than an
		// indirect object.
		ary.add(outInt);
		PairData pair4 = new PairData(NameObj.OUTPUTINTENTS, ary);
		dict.addPair(pair4);
		super.setDictionaryObj(dict);
	}
	
	
	/**
	 * Returns root node of page tree.
	 * 
	 * @return root node of page tree.
	 */
	public PageTreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * set root node of page tree.
	 * 
	 * @param rootNode
	 *            root node of page tree.
	 */
	public void setRootNode(PageTreeNode rootNode) {
		if (rootNode == null) {
			throw new NullPointerException();
		}
		this.rootNode = rootNode;
	}

	/**
	 * output XML format.
	 * 
	 * @param out
	 *            print stream.
	 * @param remainsPdfObjects
	 *            PdfObject stack.
	 */
	public void outputXmlFormat(PrintStream out, Stack remainsPdfObjects) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<PdfObject ");
		strBuf.append("type = \"Catalog\"");
		strBuf.append(" objectId=\"" + getObjectId() + "\"");
		strBuf.append(" generationId=\"" + getGenerationId() + "\"");
		strBuf.append(">");
		out.println(strBuf.toString());


		// The one-argument constructor sets no dictionary, so an empty one is made here to carry
		// the Pages entry.
		DictionaryObj catalogDict = getDictionaryObj();
		if (catalogDict == null) {
			catalogDict = new DictionaryObj();

		}
		// A Pages pair is set on every call; addPair replaces one that the constructor or an
		// earlier call put in, so the dictionary keeps one Pages pair.
		PairData pair = new PairData(NameObj.PAGES, indirectObj
				.createIndirectObj(rootNode));
		catalogDict.addPair(pair);

		catalogDict.outputXmlFormat(out, remainsPdfObjects);

		out.println("</PdfObject>");
		// The root node is pushed so that the caller writes it after this object; it must be set
		// before this method runs.
		remainsPdfObjects.push(rootNode);

	}

}
