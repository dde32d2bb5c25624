/*
 * Builds the bytes of a PDF resource dictionary whose entries come partly from byte ranges of an
 * existing file and partly from values held in memory. ExtGState, Shading and Properties are kept
 * only as start and end offsets and are copied from the file when serialized. Font, ColorSpace,
 * Pattern and XObject are inner dictionaries that may combine a file range with pairs added in
 * memory, and ProcSet is an in-memory array. getBytesIterator reopens the file and concatenates
 * "<<", each present entry in a fixed order, ">>", and a final step that closes the file. Once a
 * PdfObject is set, file ranges pass through the encrypting iterator creator instead of being
 * copied raw.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.EncryptPdfObjectBytesIteratorCreator;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RandomAccessBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class FileBaseResourceDictionaryObj extends ResourceDictionaryObj {
	private static final String STR_OPEN_DICT = "<<";
	private static final String STR_CLOSE_DICT = ">>";

	private static final String STR_SPACE = " ";

	/**
	 * Offsets into the file for entries copied as raw bytes; a start of -1 means the entry is
	 * absent, and end is exclusive because the copied length is end - start.
	 */
	private long extGState_start = -1;
	private long extGState_end = -1;
	private long shading_start = -1;
	private long shading_end = -1;
	private long properties_start = -1;
	private long properties_end = -1;

	/**
	 * Inner dictionaries are null until created by an add*Pair method or replaced by set*_start; a
	 * null dictionary means its key is not written at all.
	 */
	private FileBaseInnerDictionaryObj fontDict = null;

	private FileBaseInnerDictionaryObj colorDict = null;

	private FileBaseInnerDictionaryObj patternDict = null;
	private FileBaseInnerDictionaryObj xObjectDict = null;
	/**
	 * Written under ProcSet when non-null; addProcSet(ArrayObj) replaces it, while
	 * addProcSet(NameObj) appends to it through addIfNeed.
	 */
	private ArrayObj procSet;

	/**
	 * Reopened in read mode every time bytes are produced, so the file must still exist at
	 * serialization time, not just when offsets are recorded.
	 */
	private final String fileName;
	/**
	 * When non-null, every file range, including those inside the inner dictionaries, is produced
	 * through EncryptPdfObjectBytesIteratorCreator with this object; when null, bytes are copied
	 * unchanged.
	 */
	private PdfObject pdfObj;

	public FileBaseResourceDictionaryObj(String fileName) {
		if (null == fileName) {
			throw new NullPointerException("fileName can't be null.");
		}
		this.fileName = fileName;
	}

	/**
	 * Appends to the ColorSpace inner dictionary, creating an empty one first if needed; keys are
	 * not checked, so adding the same key twice writes it twice.
	 */
	public void addColorSpacePair(PairData pair) {
		if (null == pair) {
			throw new NullPointerException("pair can't be null.");
		}
		if (null == colorDict) {
			colorDict = new FileBaseInnerDictionaryObj();
		}

		colorDict.addList.add(pair);
	}

	public void addFontPair(PairData pair) {
		if (null == pair) {
			throw new NullPointerException("pair can't be null.");
		}
		if (null == fontDict) {
			fontDict = new FileBaseInnerDictionaryObj();
		}

		fontDict.addList.add(pair);

	}

	public void addXObjectPair(PairData pair) {
		if (null == pair) {
			throw new NullPointerException("pair can't be null.");
		}
		if (null == xObjectDict) {
			xObjectDict = new FileBaseInnerDictionaryObj();
		}

		xObjectDict.addList.add(pair);
	}

	@Override
	public void addPair(PairData pair) {
		if (null == pair) {
			throw new NullPointerException("data can't be null.");
		}

		if (pair.getKey().equals(NameObj.FONT)) {
			DictionaryObj dict = (DictionaryObj) pair.getValue();
			if (dict instanceof FileBaseInnerDictionaryObj) {
				fontDict = (FileBaseInnerDictionaryObj) dict;
			}
			else {
				PairData[] values = dict.getValues();
				for (int i = 0; i < values.length; i++) {
					addFontPair(values[i]);
				}
			}
		}
		else if (pair.getKey().equals(NameObj.COLORSPACE)) {
			DictionaryObj dict = (DictionaryObj) pair.getValue();
			if (dict instanceof FileBaseInnerDictionaryObj) {
				colorDict = (FileBaseInnerDictionaryObj) dict;
			}
			else {
				PairData[] values = dict.getValues();
				for (int i = 0; i < values.length; i++) {
					addColorSpacePair(values[i]);
				}
			}
		}
		else if (pair.getKey().equals(NameObj.PATTERN)) {
			DictionaryObj dict = (DictionaryObj) pair.getValue();
			if (dict instanceof FileBaseInnerDictionaryObj) {
				patternDict = (FileBaseInnerDictionaryObj) dict;
			}
			else {
				PairData[] values = dict.getValues();
				for (int i = 0; i < values.length; i++) {
					addPatternPair(values[i]);
				}
			}
		}
		else if (pair.getKey().equals(NameObj.XOBJECT)) {
			DictionaryObj dict = (DictionaryObj) pair.getValue();
			if (dict instanceof FileBaseInnerDictionaryObj) {
				xObjectDict = (FileBaseInnerDictionaryObj) dict;
			}
			else {
				PairData[] values = dict.getValues();
				for (int i = 0; i < values.length; i++) {
					addXObjectPair(values[i]);
				}
			}
		}
		else if (pair.getKey().equals(NameObj.PROCSET)) {
			ArrayObj array = (ArrayObj) pair.getValue();
			procSet = array;
		}
		else {
			throw new UnsupportedOperationException(
					"Not supported operation addPairs key : " + pair.getKey());
		}
	}

	public void addPatternPair(PairData pair) {
		if (null == pair) {
			throw new NullPointerException("pair can't be null.");
		}
		if (null == patternDict) {
			patternDict = new FileBaseInnerDictionaryObj();
		}

		patternDict.addList.add(pair);

	}

	public void addProcSet(ArrayObj procSet) {
		if (null == procSet) {
			throw new NullPointerException("array can't be null.");
		}
		this.procSet = procSet;
	}

	public void addProcSet(NameObj pnc) {
		if (null == pnc) {
			throw new NullPointerException("aProc can't be null.");
		}
		if (null == procSet) {
			procSet = new ArrayObj();
		}
		procSet.addIfNeed(pnc);
	}

	@Override
	public PdfBasicObject get(NameObj key) {
		if (null == key) {
			throw new NullPointerException("key can't be null.");
		}

		if (key.equals(NameObj.FONT)) {
			return fontDict;
		}
		else if (key.equals(NameObj.COLORSPACE)) {
			return colorDict;
		}
		else if (key.equals(NameObj.PATTERN)) {
			return patternDict;
		}
		else if (key.equals(NameObj.PROCSET)) {
			return procSet;
		}
		else if (key.equals(NameObj.XOBJECT)) {
			return xObjectDict;
		}
		else {
			throw new UnsupportedOperationException(new StringBuffer().append(
					"key : ").append(key).append(" is not supported.").toString());
		}
	}

	/**
	 * Each call to getBytesIterator on the returned aggregate opens a new RandomAccessFile, so
	 * each pass over the bytes reads the file afresh.
	 */
	private BytesAggregate getBytesAggregate() {

		return new BytesAggregate() {

			@Override
			public BytesIterator getBytesIterator() throws IOException {
				ConcatBytesItr aggItr = new ConcatBytesItr();
				RandomAccessFile rFile = new RandomAccessFile(
						new File(fileName), "r");

				aggItr.add(new StringBytesItr(STR_OPEN_DICT));

				// Entries are written in this fixed order, whatever order they were added in; each
				// helper writes nothing when its entry is absent.
				addExtGStateDictionaryIfNessesary(aggItr, rFile);
				addColorSpaceDictionaryIfNessesary(aggItr, rFile);
				addPatternDictionaryIfNessesary(aggItr, rFile);
				addShadingDictionaryIfNessesary(aggItr, rFile);
				addXObjectDictionaryIfNessesary(aggItr, rFile);
				addFontDictionaryIfNessesary(aggItr, rFile);
				addProcSetDictionaryIfNessesary(aggItr, rFile);
				addPropertiesDictionaryIfNessesary(aggItr, rFile);

				aggItr.add(new StringBytesItr(STR_CLOSE_DICT));

				// closes the file once all preceding bytes have been read
				LazyAction action = new LazyAction() {
					@Override
					public BytesIterator doAction() throws IOException {
						rFile.close();
						FileDescriptor desc = rFile.getFD();
						if (desc.valid()) {
							desc.sync();
						}
						return null;
					}
				};
				// Added after the closing ">>" so the file is closed only after every file-backed
				// iterator above has been consumed.
				LazyActionNullBytesItr streamCloseItr = new LazyActionNullBytesItr(
						action);
				aggItr.add(streamCloseItr);

				return aggItr;
			}

			private void addColorSpaceDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (null != colorDict) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.COLORSPACE));
					aggItr.add(new StringBytesItr(STR_SPACE));

					// The inner dictionary serializes itself, including its own file range and
					// added pairs, and opens its own file handle for that range.
					aggItr.add(new BytesAggregateBytesItr(colorDict));
				}

			}

			private void addExtGStateDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				// Only the start is tested, so setExtGState_end must also have been called.
				// Example: start 100 and end 160 copy 60 bytes beginning at offset 100.
				if (-1 != extGState_start) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.EXTGSTATE));
					aggItr.add(new StringBytesItr(STR_SPACE));
					if (null != pdfObj) {
						// The encrypting creator receives the start and end offsets rather than a
						// length.
						aggItr.add(EncryptPdfObjectBytesIteratorCreator
								.createBytesIterator(extGState_start, extGState_end,
										pdfObj, rFile));

					}
					else {
						aggItr.add(new RandomAccessBytesItr(rFile, extGState_start,
								extGState_end - extGState_start));
					}
				}

			}

			private void addFontDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (null != fontDict) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.FONT));
					aggItr.add(new StringBytesItr(STR_SPACE));
					aggItr.add(new BytesAggregateBytesItr(fontDict));
				}
			}

			private void addPatternDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (null != patternDict) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.PATTERN));
					aggItr.add(new StringBytesItr(STR_SPACE));
					aggItr.add(new BytesAggregateBytesItr(patternDict));
				}
			}

			private void addProcSetDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (null != procSet) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.PROCSET));
					aggItr.add(new StringBytesItr(STR_SPACE));
					aggItr.add(new BytesAggregateBytesItr(procSet));
				}
			}

			private void addPropertiesDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (-1 != properties_start) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.PROPERTIES));
					aggItr.add(new StringBytesItr(STR_SPACE));
					if (null != pdfObj) {
						aggItr.add(EncryptPdfObjectBytesIteratorCreator
								.createBytesIterator(properties_start, properties_end,
										pdfObj, rFile));
					}
					else {
						aggItr.add(new RandomAccessBytesItr(rFile,
								properties_start, properties_end - properties_start));
					}
				}
			}

			private void addShadingDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (-1 != shading_start) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.SHADING));
					aggItr.add(new StringBytesItr(STR_SPACE));
					if (null != pdfObj) {
						aggItr.add(EncryptPdfObjectBytesIteratorCreator
								.createBytesIterator(shading_start, shading_end, pdfObj,
										rFile));
					}
					else {
						aggItr.add(new RandomAccessBytesItr(rFile, shading_start,
								shading_end - shading_start));
					}
				}
			}

			private void addXObjectDictionaryIfNessesary(ConcatBytesItr aggItr,
					RandomAccessFile rFile) {
				if (null != xObjectDict) {
					aggItr.add(new BytesAggregateBytesItr(NameObj.XOBJECT));
					aggItr.add(new StringBytesItr(STR_SPACE));

					aggItr.add(new BytesAggregateBytesItr(xObjectDict));
				}

			}
		};
	}

	@Override
	public BytesIterator getBytesIterator() {
		return new BytesAggregateBytesItr(getBytesAggregate());
	}

	public long getExtGState_end() {
		return extGState_end;
	}

	public long getExtGState_start() {
		return extGState_start;
	}

	public String getFileName() {
		return fileName;
	}

	public long getProperties_end() {
		return properties_end;
	}

	public long getProperties_start() {
		return properties_start;
	}

	public long getShading_end() {
		return shading_end;
	}

	public long getShading_start() {
		return shading_start;
	}

	public String getSTR_CLOSE_DICT() {
		return STR_CLOSE_DICT;
	}

	/**
	 * Prints the full serialized dictionary between tags, decoding only the first getValidLength
	 * bytes of each chunk with the platform default charset. Any exception, including a file
	 * error, prints Error, and the closing tag is still written.
	 */
	public void outputXmlFormat(PrintStream outPrintStream, Stack objChain) {
		outPrintStream.println("<FileBaseResourceDictionaryObj>");
		BytesIterator itr = getBytesIterator();
		try {
			while (itr.hasNext()) {
				byte[] bytes = itr.nextBytes();
				int validLength = itr.getValidLength();
				outPrintStream.print(new String(bytes, 0, validLength));
			}
		}
		catch (Exception e) {
			outPrintStream.println("Error");
		}

		outPrintStream.println("</FileBaseResourceDictionaryObj>");
	}

	@Override
	public Object reproducedObject() {
		FileBaseResourceDictionaryObj newObj = new FileBaseResourceDictionaryObj(
				fileName);
		newObj.extGState_start = extGState_start;
		newObj.extGState_end = extGState_end;
		newObj.shading_start = shading_start;
		newObj.shading_end = shading_end;
		newObj.properties_start = properties_start;
		newObj.properties_end = properties_end;

		if (null != procSet) {
			newObj.procSet = (ArrayObj) procSet.reproducedObject();
		}

		if (null != fontDict) {
			newObj.fontDict = (FileBaseInnerDictionaryObj) fontDict
					.reproducedObject();
		}

		if (null != colorDict) {
			newObj.colorDict = (FileBaseInnerDictionaryObj) colorDict
					.reproducedObject();
		}

		if (null != patternDict) {
			newObj.patternDict = (FileBaseInnerDictionaryObj) patternDict
					.reproducedObject();
		}
		if (null != xObjectDict) {
			newObj.xObjectDict = (FileBaseInnerDictionaryObj) xObjectDict
					.reproducedObject();
		}

		return newObj;
	}

	/**
	 * setColorSpace_start must come first because it creates the dictionary; otherwise this throws
	 * IllegalStateException.
	 */
	public void setColorSpace_end(long colorSpace_end) {
		if (null == colorDict) {
			throw new IllegalStateException(
					"Call setColorSpace_start method , before calling this Method");
		}
		colorDict.end_offset = colorSpace_end;
	}

	/**
	 * Replaces any existing ColorSpace dictionary and discards pairs added earlier, so call it
	 * before addColorSpacePair. The offset should point at the dictionary's "<<" in the file,
	 * because the inner serializer skips two bytes at each end.
	 */
	public void setColorSpace_start(long colorSpace_start) {
		colorDict = new FileBaseInnerDictionaryObj();
		colorDict.start_offset = colorSpace_start;
	}

	/**
	 * Exclusive end of the ExtGState range; it is not checked against the start.
	 */
	public void setExtGState_end(long extGState_end) {
		this.extGState_end = extGState_end;
	}

	public void setExtGState_start(long extGState_start) {
		this.extGState_start = extGState_start;
	}

	/**
	 * setFont_start must come first because it creates the dictionary; otherwise this throws
	 * IllegalStateException.
	 */
	public void setFont_end(long font_end) {
		if (null == fontDict) {
			throw new IllegalStateException(
					"Call setFont_start method , before this Method");
		}
		fontDict.end_offset = font_end;
	}

	/**
	 * Like setColorSpace_start, this discards any earlier Font dictionary together with its added
	 * pairs.
	 */
	public void setFont_start(long font_start) {
		fontDict = new FileBaseInnerDictionaryObj();
		fontDict.start_offset = font_start;
	}

	public void setPattern_end(long pattern_end) {
		if (null == patternDict) {
			throw new IllegalStateException(
					"Call setPattarn_start method , before calling this Method");
		}
		patternDict.end_offset = pattern_end;
	}

	/**
	 * Discards any earlier Pattern dictionary and its added pairs.
	 */
	public void setPattern_start(long pattern_start) {
		patternDict = new FileBaseInnerDictionaryObj();
		patternDict.start_offset = pattern_start;
	}

	public void setProperties_end(long properties_end) {
		this.properties_end = properties_end;
	}

	public void setProperties_start(long properties_start) {
		this.properties_start = properties_start;
	}

	public void setShading_end(long shading_end) {
		this.shading_end = shading_end;
	}

	public void setShading_start(long shading_start) {
		this.shading_start = shading_start;
	}

	public void setXObject_end(long xObject_end) {
		if (null == xObjectDict) {
			throw new IllegalStateException(
					"Call setXObject_start method , before calling this Method");
		}
		xObjectDict.end_offset = xObject_end;
	}

	/**
	 * Discards any earlier XObject dictionary and its added pairs.
	 */
	public void setXObject_start(long xObject_start) {
		xObjectDict = new FileBaseInnerDictionaryObj();
		xObjectDict.start_offset = xObject_start;
	}

	/**
	 * Switches every file range to encrypted output, including ranges inside the inner
	 * dictionaries, which read this same field.
	 */
	public void setPdfObject(PdfObject pdfObj) {
		if (null == pdfObj) {
			throw new NullPointerException("pdfObj is null.");
		}
		this.pdfObj = pdfObj;
	}

	/**
	 * A non-static inner class that reads the enclosing fileName and pdfObj at serialization time,
	 * so later changes to them affect its output. It holds an optional file range for the whole
	 * dictionary plus pairs added in memory. The range is copied without parsing, so key lookups
	 * are not available.
	 */
	private class FileBaseInnerDictionaryObj extends DictionaryObj {

		/**
		 * Pairs written after the copied file range, in insertion order.
		 */
		private List addList = new Vector();

		/**
		 * Offsets of the dictionary in the file, delimiters included; a start of -1 means there is
		 * no file range.
		 */
		private long end_offset = -1;
		private long start_offset = -1;

		@Override
		public void addPair(PairData data) {
			if (null == data) {
				throw new NullPointerException("data can't be null.");
			}
			addList.add(data);
		}

		@Override
		public PdfBasicObject get(NameObj key) {
			throw new UnsupportedOperationException("Not Supported in LESS_MEMORY_MODE");
		}

		@Override
		public BytesIterator getBytesIterator() throws IOException {
			return new BytesAggregateBytesItr(getInnerBytesAggregate());
		}

		private BytesAggregate getInnerBytesAggregate() throws IOException {
			return new BytesAggregate() {
				public BytesIterator getBytesIterator() throws IOException {
					ConcatBytesItr aggItr = new ConcatBytesItr();
					// With neither a file range nor added pairs, nothing is written, so the result
					// is an empty iterator.
					if (start_offset != -1 || !addList.isEmpty()) {

						aggItr.add(new StringBytesItr(STR_OPEN_DICT));
						if (-1 != start_offset) {
							RandomAccessFile rFile = new RandomAccessFile(
									new File(fileName), "r");

							// skip the "<<" and ">>" delimiters stored in the file
							if (null != pdfObj) {
								aggItr.add(EncryptPdfObjectBytesIteratorCreator
										.createBytesIterator(start_offset + 2,
												end_offset - 2, pdfObj, rFile));
							}
							else {
								// Example: a dictionary with "<<" at 100 and end offset 160 copies
								// from offset 102 with a length of 160 - 100 - 4 = 56. That covers
								// offsets 102 through 157 and leaves out the ">>" at 158 and 159.
								aggItr.add(new RandomAccessBytesItr(rFile,
										start_offset + 2, end_offset - start_offset - 4));
							}
							final RandomAccessFile innerFile = rFile;
							// Placed right after the file range, so this handle is closed before
							// the added pairs are written.
							LazyAction action = new LazyAction() {

								@Override
								public BytesIterator doAction() throws IOException {
									if (null != innerFile) {
										innerFile.close();
										FileDescriptor desc = innerFile.getFD();
										if (desc.valid()) {
											desc.sync();
										}
									}
									return null;
								}
							};
							LazyActionNullBytesItr lnbItr = new LazyActionNullBytesItr(
									action);
							aggItr.add(lnbItr);
						}
						// Added pairs are written inside the same "<<" ">>" as the copied file
						// entries, each as key, space, value.
						for (int i = 0; i < addList.size(); i++) {
							PairData data = (PairData) addList.get(i);

							aggItr.add(new BytesAggregateBytesItr(data.getKey()));
							aggItr.add(new StringBytesItr(STR_SPACE));
							aggItr.add(new BytesAggregateBytesItr(data.getValue()));

						}

						aggItr.add(new StringBytesItr(STR_CLOSE_DICT));
					}
					return aggItr;
				}

			};
		}

		@Override
		public List getKeys() {
			throw new UnsupportedOperationException("Not Supported in LESS_MEMORY_MODE");
		}

		@Override
		public PairData[] getValues() {
			throw new UnsupportedOperationException("Not Supported in LESS_MEMORY_MODE");
		}

		@Override
		public void outputXmlFormat(PrintStream outPrintStream, Stack objChain) {
			outPrintStream.println("<FileBaseInnerDictionaryObj/>");
		}

		@Override
		public Object reproducedObject() {
			// Copies the offsets and wraps the same key and value objects in new PairData
			// instances; the values themselves are not reproduced.
			FileBaseInnerDictionaryObj newObj = new FileBaseInnerDictionaryObj();
			newObj.start_offset = start_offset;
			newObj.end_offset = end_offset;

			newObj.addList = new Vector();
			for (int i = 0; i < addList.size(); i++) {
				PairData pd = (PairData) addList.get(i);
				PdfBasicObject obj = pd.getValue();
				newObj.addPair(new PairData(pd.getKey(), obj));
			}
			return newObj;
		}

	}

}
