/*
 * Builds the empty object skeleton of a new image-based PDF, version 1.4, with a file body,
 * cross-reference table, trailer, info object, page tree and catalog all tied to one structure.
 * Its one method takes document properties, which may be null, and a PDF/A flag that decides
 * between two catalog layouts. In the PDF/A layout, the method also attaches an XMP metadata
 * object and an ICC profile stream.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure.ImageSourceFileBody;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure.ImageSourcePdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.DocumentInformationObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ICCProfileStreamObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.MetadataObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageTreeNode;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceTable;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileTrailer;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileVersion;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.RicohIdentifier;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

class ImageToPdfCreator implements PdfStructureCreatorStrategy {

	public PdfStructure create(PdProperties properties, boolean pdfAmode) {

		RPDF_LOG.println("ImageToPdfCreator create()");
		PdfStructure structure = new ImageSourcePdfStructure();
		// The mode must be set first, because the branch below reads it back through getPdfAmode.
		structure.setPdfAmode(pdfAmode);
		RicohIdentifier ri = new RicohIdentifier(true);
		structure.setRicohIdentifier(ri);
		structure.setFileVersion(FileVersion.PDF_14);
		// The body, cross-reference table and trailer each receive the structure they belong to.
		// They are created only after the header fields above have been set.
		structure.setFileBody(new ImageSourceFileBody(structure));
		structure.setLatestXRefTable(new CrossReferenceTable(structure));
		structure.setFileTrailer(new FileTrailer(structure));

		if (structure.getPdfAmode()) {
			// In PDF/A mode, null properties are replaced by an instance with every field null.
			// That way a document information object and metadata are always produced.
			if (properties == null) {
				properties = new PdProperties(null, null, null, null, null, null);
			}
			structure.setInfo(new DocumentInformationObject(structure, properties));
			MetadataObject metaData = new MetadataObject(structure, properties);
			structure.setMetadataObject(metaData);
			ICCProfileStreamObject iccObj = new ICCProfileStreamObject(structure);
			structure.setICCProfileStreamObject(iccObj);
			PageTreeNode pageTree = new PageTreeNode(structure);
			// Only the PDF/A catalog references the metadata and the ICC profile. The plain
			// catalog below gets just the page tree.
			Catalog catalog = new Catalog(structure, pageTree, metaData, iccObj);
			structure.setCatalog(catalog);
		} else {
			if (properties == null) {
				// Without properties, a non-PDF/A document gets an info object that wraps an empty
				// dictionary instead of a document information object.
				structure.setInfo(new PdfObject(structure, new DictionaryObj()));
			} else {
				structure.setInfo(new DocumentInformationObject(structure, properties));
			}
			PageTreeNode pageTree = new PageTreeNode(structure);
			Catalog catalog = new Catalog(structure, pageTree);
			structure.setCatalog(catalog);
		}

		return structure;
	}

}
