/*
 * Strategy that builds a PdfStructure by parsing the PDF at a fixed path and ignores both
 * arguments of create. Each create call parses the file again, so repeated calls return separate
 * structures.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.RicohIdentifier;
import jp.co.velralio.dsdk.document.pdf.parser.PdfParser;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

class PdfToPdfCreator implements PdfStructureCreatorStrategy {

	private final String filePath;

	PdfToPdfCreator(String filePath) {
		if (filePath == null) {
			throw new NullPointerException();
		}
		this.filePath = filePath;
	}

	public PdfStructure create(PdProperties pdfProp, boolean isTheLastPage) throws IOException, RpdfException {
		RPDF_LOG.println("PdfToPdfCreator create()");

		PdfParser parser = new PdfParser(filePath);
		PdfStructure pdfStructure = parser.parse();
		// Attaches a new identifier constructed with false to the parsed structure before
		// returning it.
		pdfStructure.setRicohIdentifier(new RicohIdentifier(false));

		return pdfStructure;
	}


}
