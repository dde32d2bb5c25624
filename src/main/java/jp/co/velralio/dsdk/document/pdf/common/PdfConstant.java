/*
 * Gathers the fixed tokens used to write PDF: file-structure keywords, object delimiters,
 * content-stream operators, dictionary names, charset names, numeric limits and char codes that
 * tag data for the encryptor. Both stream and literal-string objects read their delimiters and
 * encryption data-type tags from here, so changing a value changes the bytes those objects emit.
 * The private constructor keeps the class from being instantiated, so it serves only as a holder
 * of static values.
 */
package jp.co.velralio.dsdk.document.pdf.common;

/**
 * This class defines many constants for File Conversion to PDF.
 */
public class PdfConstant {

	// --------------------------
	// Strings.
	// --------------------------

	public static final String STR_TEXT_CRLF = "\r\n";

	/**
	 * Together with CR and CRLF, these are the three end-of-line markers that PDF syntax allows.
	 */
	public static final String STR_TEXT_LF = "\n";

	public static final String STR_TEXT_CR = "\r";

	/**
	 * Separates tokens, for example between the object number, the generation number and a
	 * keyword.
	 */
	public static final String STR_SPACE = " ";

	public static final String STR_XREF = "xref";

	public static final String STR_TRAILER = "trailer";

	/**
	 * In PDF, "startxref" is followed by the byte offset of the cross-reference section, and then
	 * by the "%%EOF" footer.
	 */
	public static final String STR_STARTXREF = "startxref";

	public static final String STR_PDFFOOTER = "%%EOF";

	public static final String STR_START_COMMENT = "%";

	public static final String STR_XREF_INUSE = "n";

	/**
	 * Shares its text with STR_FILL; the context decides which is meant (an xref entry flag or a
	 * content-stream operator).
	 */
	public static final String STR_XREF_FREE = "f";

	/**
	 * An indirect object opens as "objNum genNum obj" and closes with STR_ENDOBJ; a reference to
	 * it is written "objNum genNum R", for example "12 0 R".
	 */
	public static final String STR_OBJ = "obj";

	public static final String STR_NULL = "null";

	public static final String STR_R = "R";

	/**
	 * The raw stream data lies between "stream" and "endstream", and /Length in the dictionary
	 * gives its byte count.
	 */
	public static final String STR_STREAM = "stream";

	public static final String STR_ENDSTREAM = "endstream";

	public static final String STR_ENDOBJ = "endobj";

	public static final String STR_OBJ_OPEN = "<<";

	public static final String STR_OBJ_CLOSE = ">>";

	public static final String STR_ARY_OPEN = "[";

	public static final String STR_ARY_CLOSE = "]";

	public static final String STR_HEX_OPEN = "<";

	public static final String STR_HEX_CLOSE = ">";

	/**
	 * BytesBaseLiteralStringObject wraps its data in these delimiters, so its buffer size is the
	 * data length plus these two one-character strings.
	 */
	public static final String STR_STR_OPEN = "(";

	public static final String STR_STR_CLOSE = ")";

	/**
	 * Content-stream operators are postfix: operands come first, so a text object reads like "BT
	 * ... ET".
	 */
	public static final String STR_BEGIN_TEXT = "BT";

	public static final String STR_CONCAT_MATRIX = "cm";

	public static final String STR_SET_COLOR_SPACE = "cs";

	public static final String STR_INVOKE_NAMED_XOBJECT = "Do";

	public static final String STR_END_TEXT = "ET";

	public static final String STR_FILL = "f";

	public static final String STR_SET_FLAT = "i";

	/**
	 * "q" and "Q" must pair up, because "Q" restores the graphics state that the matching "q"
	 * saved.
	 */
	public static final String STR_SAVE_GRAPHICS = "q";

	public static final String STR_RESTORE_GRAPHICS = "Q";

	/**
	 * "re" takes four operands, x y width height, and appends a rectangle to the current path.
	 */
	public static final String STR_ADD_RECTANGLE = "re";

	public static final String STR_SET_COLOR = "scn";

	public static final String STR_SET_CHARACTER_SPACE = "Tc";

	public static final String STR_MOVE_TEXT = "Td";

	public static final String STR_SELECT_FONT = "Tf";

	public static final String STR_SHOW_TEXT = "Tj";

	public static final String STR_SET_TEXT_LEAD = "TL";

	public static final String STR_SET_TEXT_MATRIX = "Tm";

	public static final String STR_SET_TEXT_RENDER_MODE = "Tr";

	public static final String STR_SET_TEXT_RISE = "Ts";

	public static final String STR_SET_WORD_SPACE = "Tw";

	public static final String STR_SET_HORIZONTAL_TEXT_SCALE = "Tz";

	/**
	 * Case picks the target: lowercase "rg" sets the fill RGB colour and uppercase "RG" sets the
	 * stroke colour.
	 */
	public static final String STR_SET_COLOR_SPACE_FILL_RGB = "rg";

	public static final String STR_SET_COLOR_SPACE_STROKE_RGB = "RG";

	public static final String STR_SET_RENDERING_STROKE = "w";

	/**
	 * Dictionary keys and name values are written with a leading slash, so each of these constants
	 * can be emitted as it stands.
	 */
	public static final String STR_BBOX = "/BBox";

	public static final String STR_BITSPERCOMPONENT = "/BitsPerComponent";

	public static final String STR_CATALOG = "/Catalog";

	public static final String STR_EXTGSTATE = "/ExtGState";

	public static final String STR_SHADING = "/Shading";

	public static final String STR_PROPERTIES = "/Properties";

	public static final String STR_LASTMODIFIED = "/LastModified";

	public static final String STR_BLEEDBOX = "/BleedBox";

	public static final String STR_TRIMBOX = "/TrimBox";

	public static final String STR_ARTBOX = "/ArtBox";

	public static final String STR_BOX_COLORINFO = "/BoxColorInfo";

	public static final String STR_GROUP = "/Group";

	public static final String STR_THUMB = "/Thumb";

	public static final String STR_B = "/B";

	public static final String STR_DUR = "/Dur";

	public static final String STR_COLORSPACE = "/ColorSpace";

	public static final String STR_CONTENTS = "/Contents";

	public static final String STR_TRANS = "/Trans";

	public static final String STR_ANNOTS = "/Annots";

	public static final String STR_AA = "/AA";

	public static final String STR_COUNT = "/Count";

	public static final String STR_PIECE_INFO = "/PieceInfo";

	public static final String STR_STRUCT_PARENTS = "/StructParents";

	public static final String STR_PZ = "/PZ";

	public static final String STR_SEPARATION_INFO = "/SeparationInfo";

	public static final String STR_TABS = "/Tabs";

	public static final String STR_DECODE = "/Decode";

	public static final String STR_TEMPLATE_INSTANTLATED = "/TemplateInstantlated";

	public static final String STR_PRES_STEPS = "/PresSteps";

	public static final String STR_USER_UNIT = "/UserUnit";

	public static final String STR_VP = "/VP";

	/** "/DecodeParms" means DecodeParameters */
	public static final String STR_DECODEPARMS = "/DecodeParms";

	public static final String STR_ENCRYPT = "/Encrypt";

	public static final String STR_FILTER= "/Filter";

	/**
	 * Same text as STR_FILTER; the separate name marks its use as a key of the encryption
	 * dictionary.
	 */
	public static final String STR_ENCRYPT_FILTER = "/Filter";

	public static final String STR_FONT = "/Font";

	public static final String STR_FORM = "/Form";

	public static final String STR_FORMTYPE = "/FormType";

	public static final String STR_HEIGHT = "/Height";

	public static final String STR_ID = "/ID";

	public static final String STR_IMAGE = "/Image";

	public static final String STR_IMAGE_B = "/ImageB";

	public static final String STR_IMAGE_C = "/ImageC";

	public static final String STR_IMAGE_I = "/ImageI";

	public static final String STR_IMAGEMASK = "/ImageMask";

	public static final String STR_INFO = "/Info";

	public static final String STR_KIDS = "/Kids";

	public static final String STR_LENGTH = "/Length";

	/**
	 * Same text as STR_LENGTH; in an encryption dictionary /Length gives the key length in bits,
	 * not a stream's byte count.
	 */
	public static final String STR_ENCRYPT_LENGTH = "/Length";

	public static final String STR_MATRIX = "/Matrix";

	public static final String STR_MEDIABOX = "/MediaBox";

	public static final String STR_ENCRYPT_O = "/O";

	public static final String STR_ENCRYPT_P = "/P";

	public static final String STR_PAGE = "/Page";

	public static final String STR_PAGES = "/Pages";

	public static final String STR_PAINTTYPE = "/PaintType";

	public static final String STR_PARENT = "/Parent";

	public static final String STR_PATTERN = "/Pattern";

	public static final String STR_PATTERNTYPE = "/PatternType";

	public static final String STR_PDF = "/PDF";

    /**
     * /Prev and /XRefStm in a trailer point, by byte offset, to an earlier cross-reference section
     * and to a cross-reference stream.
     */
    public static final String STR_PREV = "/Prev";

    public static final String STR_XREFSTM = "/XRefStm";

	public static final String STR_PROCSET = "/ProcSet";

	public static final String STR_ENCRYPT_R = "/R";

	public static final String STR_RESOURCES = "/Resources";

	public static final String STR_ROOT = "/Root";

	public static final String STR_ROTATE = "/Rotate";

	public static final String STR_CROPBOX = "/CropBox";

	public static final String STR_METADATA = "/Metadata";

	public static final String STR_SIZE = "/Size";

	public static final String STR_SUBTYPE = "/Subtype";

	public static final String STR_TEXT = "/Text";

	public static final String STR_TILINGTYPE = "/TilingType";

	public static final String STR_TYPE = "/Type";

	public static final String STR_ENCRYPT_U = "/U";

	public static final String STR_ENCRYPT_V = "/V";

	public static final String STR_WIDTH = "/Width";

	public static final String STR_XOBJECT = "/XObject";

	/**
	 * Values of /Type for object streams and cross-reference streams.
	 */
	public static final String STR_OBJSTM = "/ObjStm";

	public static final String  STR_NAME_XREF = "/XRef";

	/** Name of page resource of image under compression */
	public static final String STR_RESOURCE_NAME_IMAGE = "/Rimg";

	/** Strings for Encrypt object. */
	public static final String STR_ENCRYPT_STANDARD = "/Standard";

	public static final String STR_ENCRYPT_V2 = "/V2";

	/** Strings for FlateDecode */
	public static final String STR_FLATEDECODE = "/FlateDecode";

	/** Indicates number of color compornents */
	public static final String STR_N = "/N";

	/**
	 * Subtype value for an XML metadata stream.
	 */
	public static final String STR_XML = "/XML";

	/** Strings for Encrypt object. */
	public static final String MSG_DIGEST_ALGO_NAME_MD5 = "MD5";

	/**
	 * The security provider name and the cipher algorithm name, given as plain strings when a
	 * cipher is looked up by name.
	 */
	public static final String STR_ENCRYPT_PROVIDER_BC = "BC";

	public static final String STR_ENCRYPT_ALGO_ARCFOUR = "ARCFOUR";

	/**
	 * These keys build an output intent; /S /GTS_PDFA1 marks it as a PDF/A-1 intent.
	 */
	public static final String STR_OUTPUTINTENTS = "/OutputIntents";

	public static final String STR_OUTPUTINTENT = "/OutputIntent";

	public static final String STR_DESTOUTPUTPROFILE = "/DestOutputProfile";

	public static final String STR_OUTPUTCONDITIONIDENTIFIER = "/OutputConditionIdentifier";

	public static final String STR_S = "/S";

	public static final String STR_GTS_PDFA1 = "/GTS_PDFA1";

	// Name for DocumentInformationDictionary
	public static final String STR_TITLE = "/Title";

	/**
	 * Keys of the document information dictionary; /CreationDate and /ModDate take PDF date
	 * strings.
	 */
	public static final String STR_AUTHOR = "/Author";

	public static final String STR_SUBJECT = "/Subject";

	public static final String STR_KEYWORDS = "/Keywords";

	public static final String STR_CREATOR = "/Creator";

	public static final String STR_PRODUCER = "/Producer";

	public static final String STR_CREATIONDATE = "/CreationDate";

	public static final String STR_MODDATE = "/ModDate";

	/**
	 * Key written into the first object of a linearized file.
	 */
	public static final String STR_LINEARIZED = "/Linearized";

	/**
	 * HexaStrArray is used to telescopic-conversion.
	 */
	public static final String[] HEXA_STR_ARRAY = {
		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
		"a",  "b",  "c", "d", "e", "f"};


	// --------------------------
	// Numerical data for pdf
	// --------------------------

	/** Minimum seek position (for copy methods) */
	public static final int N_MINSEEKPOS = 9;

	/** Default PDF version d10 */
	public static final int D_MINPDFVERSION10 = 12;	// PDF v1.2
	/**
	 * Versions are encoded as the version times ten, so 12 is 1.2 and 15 is 1.5; the pair gives
	 * the low and high ends of a range.
	 */
	public static final int D_MAXPDFVERSION10 = 15;	// PDF v1.5

	/** Number convert buffer size */
	public static final int NUM_BUFSIZE = 512;

	// These constants are used for RC4 Encryption Procedure.
	/** Used in Encryption Procedure */
	public static final int ENCRYPT_KEY_LENGTH_40 = 40;
	/**
	 * Key lengths are in bits: 40 bits is 5 key bytes and 128 bits is 16.
	 */
	public static final int ENCRYPT_KEY_LENGTH_128 = 128;

	/** Constant variable used for encryption */
	public static final boolean ENCRYPT_DATA_LENGTH_VARYING =  true;
	/**
	 * Named booleans, so that callers can pass one of these two cases instead of a bare true or
	 * false.
	 */
	public static final boolean ENCRYPT_DATA_LENGTH_UNVARYING = false;

	/** Value of character encoding of string object  */
	public static final String STR_ENCODE_USASCII = "US-ASCII";
	/**
	 * US-ASCII, UTF-8 and UTF-16 are standard charsets that every Java platform supports, so
	 * getBytes with these names does not fail on an unknown encoding; delimiters are encoded with
	 * US-ASCII.
	 */
	public static final String STR_ENCODE_UTF8 = "UTF-8";

	public static final String STR_ENCODE_UTF16 = "UTF-16";

	// -----------------------------
	// Constants for Encryption
	// -----------------------------
	public static final char DATA_TYPE_PDF_OBJ = 0x01;
	/**
	 * Each DATA_TYPE code tags the kind of data handed to the encryptor, and the codes must stay
	 * distinct.
	 */
	public static final char DATA_TYPE_LINEARIZED_OBJ = 0x02;
	public static final char DATA_TYPE_NULL_OBJ = 0x03;
	/**
	 * BytesBaseLiteralStringObject passes this tag to encrypt, and it skips its own escaping on
	 * that path because the encryptor escapes the output for this type.
	 */
	public static final char DATA_TYPE_LITERAL_STRING = 0x0A;
	public static final char DATA_TYPE_HEX_STRING = 0x0B;
	/**
	 * BinarySourceStreamObj passes this tag to EncryptBytesIterator together with the object and
	 * generation IDs when it encrypts stream data.
	 */
	public static final char DATA_TYPE_STREAM = 0x14;
	public static final char DATA_TYPE_STRING_SRC_STREAM = 0x15;
	public static final char DATA_TYPE_LENGTH = 0x1F;
	public static final char DATA_TYPE_ADD_LF = 0x20;

	/** Constants holder; not instantiable. */
	private PdfConstant() {
	}

} // End of class
