/*
 * Shared contract for producing a PdfStructure, given optional page properties and a last-page
 * flag.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

interface PdfStructureCreatorStrategy {
	PdfStructure create(PdProperties pdfProp, boolean isTheLastPage) throws IOException, RpdfException;
}
