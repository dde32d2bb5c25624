/*
 * Chooses how a PdfStructure is built: the no-argument constructor uses ImageToPdfCreator, the
 * path constructor parses an existing PDF file. createPdfStructure delegates to the chosen
 * strategy, while createPdfStructureFromImage works only in image mode and otherwise throws
 * IllegalStateException.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

class PdfStructureCreator {

	private final PdfStructureCreatorStrategy strategy;
	private ImageToPdfCreator imageCreator;

	PdfStructureCreator() {
		imageCreator = new ImageToPdfCreator();
		strategy = imageCreator;
	}

	PdfStructureCreator(String filePath) {
		strategy = new PdfToPdfCreator(filePath);
	}

	PdfStructure createPdfStructure() 
				throws IOException, RpdfException{
		
		// Passes no properties and false for isTheLastPage.
		return strategy.create(null, false);
	}

	PdfStructure createPdfStructureFromImage(PdProperties pdfProp, boolean isTheLastPage) {
		if (imageCreator == null) {
			throw new IllegalStateException("");
		}
		return imageCreator.create(pdfProp, isTheLastPage);
	}

}
