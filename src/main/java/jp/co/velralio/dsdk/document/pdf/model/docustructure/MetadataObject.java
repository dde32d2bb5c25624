/*
 * Generates the XMP metadata packet for the document as a UTF-8 stream object whose dictionary
 * carries Type Metadata, Subtype XML and a direct Length. The constructor calls getMetadataString,
 * which wraps four rdf:Description blocks (PDF/A identification, XMP basic, Dublin Core, Adobe
 * PDF) in the xpacket, x:xmpmeta and rdf:RDF envelope. Each block builder appends elements through
 * getItemFormattedString and skips any property whose getter returns null. Free-text values pass
 * through escapeXml first, and dates are rendered by getDateString as ISO 8601 text with a numeric
 * zone offset.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.velralio.dsdk.document.pdf.PdProperties;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * MetadataObject class. XMP metadata stream object built from the document
 * properties.
 * 
 */
public class MetadataObject extends PdfObject {

	/**
	 * Line separator appended after each element and envelope tag; the packet uses a bare LF, not
	 * CR LF.
	 */
	private final String strLF = "\n";
	
	/**
	 * Constructor.
	 * 
	 * @param pdf
	 *            Top-level object of the model data structure that processes
	 *            the document PDF.
	 * @param properties
	 *            document properties.
	 */
	public MetadataObject(PdfStructure pdf,
			PdProperties properties) {
		super(pdf);
		
		// make stream dictionary.
		DictionaryObj dictObj = new DictionaryObj();
		
		// Type Key
		dictObj.addPair(new PairData(NameObj.TYPE, NameObj.METADATA));
		
		// Subtype Key
		dictObj.addPair(new PairData(NameObj.SUBTYPE, NameObj.XML));
		
		// properties must not be null: the schema builders call its getters without a check, so a
		// null throws NullPointerException here.
		String metadataString = getMetadataString(properties);
		StrSourceStreamObj streamObj = new StrSourceStreamObj(metadataString, "UTF-8");
		long streamLength = streamObj.getStreamDataLength();
		
		// stream setting.
		super.setStreamObj(streamObj);
		
		// The length comes from the stream built with UTF-8 above and is stored as a fixed
		// integer, so the stream and its Length are set from the same data.
		IntegerObj dstValue = new IntegerObj(streamLength);
		dictObj.addPair(new PairData(NameObj.LENGTH, dstValue));

		// dictionary setting.
		super.setDictionaryObj(dictObj);
	}
	
	/**
	 * The order of the appends sets the order of the blocks in the packet; the xpacket end marker
	 * is the one piece not followed by a line feed.
	 */
	private String getMetadataString(final PdProperties properties) {
		StringBuffer strBuf = new StringBuffer();
		
		// header
		strBuf.append("<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>");
		strBuf.append(strLF);
		
		strBuf.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">");
		strBuf.append(strLF);
		
		strBuf.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">");
		strBuf.append(strLF);
	
		// PDF/A Identification Schema.
		strBuf.append(getPDFAIdentificationSchemaString());
		
		// XMP Basic Schema.
		strBuf.append(getXMPBasicSchemaString(properties));
		
		// DublinCore Schema
		strBuf.append(getDublinCoreSchemaString(properties));
		
		// Adobe PDF Schema
		strBuf.append(getAdobePDFSchemaString(properties));
		
		// tail
		strBuf.append("</rdf:RDF>");
		strBuf.append(strLF);
		strBuf.append("</x:xmpmeta>");
		strBuf.append(strLF);
		strBuf.append("<?xpacket end=\"w\"?>");

		return strBuf.toString();
	}
	
	/**
	 * Emits a constant block declaring part 1 and conformance B; it reads no properties.
	 */
	private String getPDFAIdentificationSchemaString() {
		StringBuffer strBuf = new StringBuffer();
		
		// Schema Header.
		strBuf.append("<rdf:Description rdf:about=\"\" " +
					   "xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">");
		strBuf.append(strLF);
		
		// pdfaid:part
		strBuf.append(getItemFormattedString("pdfaid:part", null, "1", 1, false));
		strBuf.append(strLF);
		
		// pdfaid:conformance
		strBuf.append(getItemFormattedString("pdfaid:conformance", null, "B", 1, false));
		strBuf.append(strLF);
		
		// Schema Tail.
		strBuf.append("</rdf:Description>");
		strBuf.append(strLF);
		
		return strBuf.toString();
	}
	
	private String getXMPBasicSchemaString(final PdProperties properties) {
		StringBuffer strBuf = new StringBuffer();
		String dateString = null;
		
		// Schema Header
		strBuf.append("<rdf:Description rdf:about=\"\" " +
					   "xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">");
		strBuf.append(strLF);
	
		// xmp:CreateDate
		dateString = getDateString(properties.getCreationDate());
		if (dateString != null) {
			strBuf.append(getItemFormattedString("xmp:CreateDate", null, dateString, 1, false));
			strBuf.append(strLF);
		}
		
		// xmp:ModifyDate
		dateString = getDateString(properties.getModDate());
		if (dateString != null) {
			strBuf.append(getItemFormattedString("xmp:ModifyDate", null, dateString, 1, false));
			strBuf.append(strLF);
		}
		
		// xmp:CreatorTool
		String creatorString =  escapeXml(properties.getCreator());
		if (creatorString != null) {
			strBuf.append(getItemFormattedString("xmp:CreatorTool", null, creatorString, 1, false));
			strBuf.append(strLF);
		}
		strBuf.append("</rdf:Description>");
		strBuf.append(strLF);
		return strBuf.toString();
	}
	
	private String getDublinCoreSchemaString(final PdProperties properties) {
		StringBuffer strBuf = new StringBuffer();
		String contentsString = null;
		
		// Schema Header
		strBuf.append("<rdf:Description rdf:about=\"\" " +
					   "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
		strBuf.append(strLF);
		
		// format
		strBuf.append(getItemFormattedString("dc:format", null, "application/pdf", 1, false));
		strBuf.append(strLF);
		
		// title
		contentsString = escapeXml(properties.getTitle());
		if (contentsString != null) {
			// Title and subject become a language alternative: the nesting expands to
			// <dc:title>\n<rdf:Alt>\n<rdf:li
			// xml:lang="x-default">text</rdf:li>\n</rdf:Alt>\n</dc:title>, with indentTail true
			// putting line feeds around each inner element.
			strBuf.append(getItemFormattedString("dc:title", null, 
					 getItemFormattedString("rdf:Alt", null, 
							getItemFormattedString("rdf:li", "xml:lang=\"x-default\"", contentsString, 3, false),
							2, true),
					 1, true));
			strBuf.append(strLF);
		}
		
		// description
		contentsString = escapeXml(properties.getSubject());
		if (contentsString != null) {
			strBuf.append(getItemFormattedString("dc:description", null, 
					 getItemFormattedString("rdf:Alt", null, 
							getItemFormattedString("rdf:li", "xml:lang=\"x-default\"", contentsString, 3, false),
							2, true),
					 1, true));
			strBuf.append(strLF);
		}
		
		// creator
		contentsString = escapeXml(properties.getAuthor());
		if (contentsString != null) {
			// Author is wrapped in rdf:Seq instead of rdf:Alt, still as a single rdf:li carrying
			// the x-default language attribute.
			strBuf.append(getItemFormattedString("dc:creator", null, 
					 getItemFormattedString("rdf:Seq", null, 
							getItemFormattedString("rdf:li", "xml:lang=\"x-default\"", contentsString, 3, false),
							2, true),
					 1, true));
			strBuf.append(strLF);
		}
		
		// Schema Tail
		strBuf.append("</rdf:Description>");
		strBuf.append(strLF);
		
		return strBuf.toString();
	}
	
	private String getAdobePDFSchemaString(final PdProperties properties) {
		StringBuffer strBuf = new StringBuffer();
		String contentsString = null;
		
		// Schema Header
		strBuf.append("<rdf:Description rdf:about=\"\" " +
					   "xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">");
		strBuf.append(strLF);
		
		// pdf:Producer
		contentsString = escapeXml(properties.getProducer());
		// Producer and Keywords are optional; when both are null the block is only the opening and
		// closing rdf:Description tags.
		if (contentsString != null) {
			strBuf.append(getItemFormattedString("pdf:Producer", null, contentsString, 1, false));
			strBuf.append(strLF);
		}
		
		// pdf:Keywords
		contentsString = escapeXml(properties.getKeywords());
		if (contentsString != null) {
			strBuf.append(getItemFormattedString("pdf:Keywords", null, contentsString, 1, false));
			strBuf.append(strLF);
		}
		
		// Schema Tail
		strBuf.append("</rdf:Description>");
		strBuf.append(strLF);
		
		return strBuf.toString();
	}
	
	// escapes XML special characters of a property value; null stays null.
	private String escapeXml(final String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first; otherwise the '&' of entities made by later replacements
		// would be escaped again, turning '<' into '&amp;lt;'. Example: a<b & "c" becomes a&lt;b
		// &amp; &quot;c&quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Builds one element as text: the opening tag with the optional attribute string, then the
	 * content, then the closing tag. A null contents gives an empty element such as <x></x>.
	 * Example: ("pdfaid:part", null, "1", 1, false) returns <pdfaid:part>1</pdfaid:part>.
	 */
	private String getItemFormattedString(final String tagName, final String attributeString, 
									final String contentsString, final int indentLevel, 
									final boolean indentTail) {
		StringBuffer strBuf = new StringBuffer();
		String currentTag = null;
		
		// tagName
		currentTag = tagName;
		
		// header
		strBuf.append("<");
		strBuf.append(currentTag);
		
		if (attributeString != null) {
			strBuf.append(" ");
			strBuf.append(attributeString);
		}
		strBuf.append(">");
		
		// contents
		if (contentsString != null) {
			// With indentTail true the content sits on its own line, between a line feed after the
			// opening tag and one before the closing tag; callers set it when the content is
			// itself a nested element.
			if (indentTail) {
				strBuf.append(strLF);
			}
			strBuf.append(contentsString);
		}
		
		// tail
		if (indentTail) {
			strBuf.append(strLF);
		}
		strBuf.append("</");
		strBuf.append(currentTag);
		strBuf.append(">");
		
		return strBuf.toString();
	}
		
	/**
	 * Formats a date as yyyy-MM-ddTHH:mm:ss followed by a signed hh:mm offset. Both the clock
	 * fields and the offset use the JVM default time zone, so 2 p.m. in a +09:00 zone prints as
	 * ...T14:00:00+09:00.
	 */
	private String getDateString(Date date) {
		
		if (date == null) {
			return null;
		}
		
		// date format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
		DecimalFormat df = new DecimalFormat("00");

		// get time zone offset.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The standard zone offset plus the daylight-saving offset in effect at the date is used.
		// For example, -18000000 ms gives "-05:00".
		long diffG = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		String flag = "+";
		if (diffG < 0) {
			flag = "-";
		}
		diffG = Math.abs(diffG);
		long diffH;
		long diffM;
		// Hours and minutes come from the absolute offset in milliseconds: 19800000 ms gives
		// 19800000/1000/60 = 330 minutes, so diffH = 5 and diffM = 30, and with the sign taken
		// earlier this prints +05:30.
		diffH = diffG / 1000 / 60 / 60;
		diffM = (diffG / 1000 / 60) % 60;

		// construct for return value.
		StringBuffer buf = new StringBuffer();
		// No separator is placed between the seconds and the offset sign, so the time reads
		// 14:00:00+09:00.
		buf.append(sdf.format(date));
		buf.append("T");
		buf.append(stf.format(date));
		buf.append(flag);
		buf.append(df.format(diffH));
		buf.append(":");
		buf.append(df.format(diffM));
		return buf.toString();
	}

}
