/*
 * Serializes a PDF page dictionary whose values mostly stay in a source file. Six keys (Type,
 * Parent, Resources, MediaBox, Contents, Rotate) are held in memory as ordinary pairs, and every
 * other page key is recorded only as a start and end byte offset into the file named at
 * construction. Callers set those offsets and can attach a PdfObject through setPdfObject.
 * getBytesIterator then opens the file read-only and joins delimiters, key names, in-memory values
 * and file ranges into one byte stream. Generic dictionary access is refused with
 * UnsupportedOperationException, and reproducedObject copies the offsets, pairs and PdfObject into
 * a new instance.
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

/**
 * Uses the superclass storage only for the keys in ON_MEMORY_DICTIONARY_KEYS; all other state is
 * the offset fields and the file name below.
 */
public class FileBasePageDictionaryObj extends DictionaryObj {
	/**
	 * Keys that may live in the superclass map, filled once in the static block; lookups use
	 * contains, so a match depends on NameObj equality.
	 */
	private static final List ON_MEMORY_DICTIONARY_KEYS;
	/**
	 * Raw strings the serializer writes around the pairs and between each key and its value.
	 */
	private static final String STR_OPEN_DICT = "<<";
	private static final String STR_SPACE = " ";
	private static final String STR_CLOSE_DICT = ">>";
	/**
	 * Each key has a start and an end byte offset into the file. A start of -1, which the
	 * constructor sets, means the key is absent and is skipped when serializing, and its end is
	 * then never read.
	 */
	private long AA_end;
	private long AA_start;
	private long Annots_end;
	private long Annots_start;
	private long ArtBox_end;
	private long ArtBox_start;
	private long B_end;
	private long B_start;
	private long BleedBox_end;
	private long BleedBox_start;
	private long BoxColorInfo_end;
	private long BoxColorInfo_start;
	private long CropBox_end;
	private long CropBox_start;
	private long Dur_end;
	private long Dur_start;
	/**
	 * Every getBytesIterator call reopens the file by this path, so the file must still exist and
	 * hold the same bytes at the recorded offsets.
	 */
	private String fileName;
	private long Group_end;
	private long Group_start;
	private long ID_end;
	private long ID_start;
	private long LastModified_end;
	private long LastModified_start;
	private long MetaData_end;
	private long MetaData_start;
	private long PieceInfo_end;
	private long PieceInfo_start;
	private long PresSteps_end;
	private long PresSteps_start;
	private long PZ_end;
	private long PZ_start;
	private long SeparationInfo_end;
	private long SeparationInfo_start;
	private long StructParents_end;
	private long StructParents_start;
	private long Tabs_end;
	private long Tabs_start;
	private long TemplateInstantlated_end;
	private long TemplateInstantlated_start;
	private long Thumb_end;
	private long Thumb_start;
	private long Trans_end;
	private long Trans_start;
	private long TrimBox_end;
	private long TrimBox_start;
	private long UserUnit_end;
	private long UserUnit_start;
	private long VP_end;
	private long VP_start;
	/**
	 * Null until setPdfObject. Once set, the ranges for AA, Annots, BoxColorInfo, Group, ID,
	 * LastModified, PieceInfo, PresSteps, SeparationInfo, Trans and VP go through
	 * EncryptPdfObjectBytesIteratorCreator. The other file-backed keys are always read as raw
	 * bytes.
	 */
	private PdfObject pdfObj;

	/**
	 * Starts with every offset at -1, so a new instance serializes only the in-memory pairs added
	 * later. A null fileName throws NullPointerException.
	 */
	public FileBasePageDictionaryObj(String fileName){
		this.AA_end = -1L;
		this.AA_start = -1L;
		this.Annots_end = -1L;
		this.Annots_start = -1L;
		this.ArtBox_end = -1L;
		this.ArtBox_start = -1L;
		this.B_end = -1L;
		this.B_start = -1L;
		this.BleedBox_end = -1L;
		this.BleedBox_start = -1L;
		this.BoxColorInfo_end = -1L;
		this.BoxColorInfo_start = -1L;
		this.CropBox_end = -1L;
		this.CropBox_start = -1L;
		this.Dur_end = -1L;
		this.Dur_start = -1L;
		this.Group_end = -1L;
		this.Group_start = -1L;
		this.ID_end = -1L;
		this.ID_start = -1L;
		this.LastModified_end = -1L;
		this.LastModified_start = -1L;
		this.MetaData_end = -1L;
		this.MetaData_start = -1L;
		this.PieceInfo_end = -1L;
		this.PieceInfo_start = -1L;
		this.PresSteps_end = -1L;
		this.PresSteps_start = -1L;
		this.PZ_end = -1L;
		this.PZ_start = -1L;
		this.SeparationInfo_end = -1L;
		this.SeparationInfo_start = -1L;
		this.StructParents_end = -1L;
		this.StructParents_start = -1L;
		this.Tabs_end = -1L;
		this.Tabs_start = -1L;
		this.TemplateInstantlated_end = -1L;
		this.TemplateInstantlated_start = -1L;
		this.Thumb_end = -1L;
		this.Thumb_start = -1L;
		this.Trans_end = -1L;
		this.Trans_start = -1L;
		this.TrimBox_end = -1L;
		this.TrimBox_start = -1L;
		this.UserUnit_end = -1L;
		this.UserUnit_start = -1L;
		this.VP_end = -1L;
		this.VP_start = -1L;
		if (fileName == null) {
			throw new NullPointerException("fileName can't be null.");
		}
		this.fileName = fileName;
	}

	/**
	 * Accepts only the six in-memory keys; any other key throws UnsupportedOperationException and
	 * is not stored, because file-backed values are given through the offset setters. A null pair
	 * throws NullPointerException before its key is read.
	 */
	public void addPair(PairData data) {
		if (data == null) {
			throw new NullPointerException("data can't be null.");
		}
		if (ON_MEMORY_DICTIONARY_KEYS.contains(data.getKey())) {
			super.addPair(data);
		}
		else {
			throw new UnsupportedOperationException("Not supported operation addPairs key : " + data.getKey());
		}
	}

	/**
	 * Returns the superclass value for an in-memory key. Any other key throws instead of returning
	 * null, so callers cannot use get to probe file-backed keys.
	 */
	public PdfBasicObject get(NameObj key) {
		if (key == null) {
			throw new NullPointerException("key can't be null.");
		}
		if (ON_MEMORY_DICTIONARY_KEYS.contains(key)) {
			return super.get(key);
		}
		throw new UnsupportedOperationException("Not supported operation addPairs key : " + key);
	}

	/**
	 * The offset getters return the stored values unchanged, -1 for a key whose start was never
	 * set.
	 */
	public long getAA_end() {
		return this.AA_end;
	}
	public long getAA_start() {
		return this.AA_start;
	}
	public long getAnnots_end() {
		return this.Annots_end;
	}
	public long getAnnots_start() {
		return this.Annots_start;
	}
	public long getArtBox_end() {
		return this.ArtBox_end;
	}
	public long getArtBox_start() {
		return this.ArtBox_start;
	}
	public long getB_end() {
		return this.B_end;
	}
	public long getB_start() {
		return this.B_start;
	}
	public long getBleedBox_end() {
		return this.BleedBox_end;
	}
	public long getBleedBox_start() {
		return this.BleedBox_start;
	}
	public long getBoxColorInfo_end() {
		return this.BoxColorInfo_end;
	}
	public long getBoxColorInfo_start() {
		return this.BoxColorInfo_start;
	}

	/**
	 * Returns an aggregate whose getBytesIterator builds a new stream on each call. The helpers
	 * read the outer fields at that moment, so offsets or pairs changed after this method returns
	 * still shape the next serialization.
	 */
	public BytesAggregate getBytesAggregate() {
		return new BytesAggregate() {
			// Each add...IfNessesary helper appends three pieces when its key is present: the
			// key's bytes, one space, then the value. For a file-backed key with start 120 and end
			// 150, the raw path reads 150 - 120 = 30 bytes from offset 120. The encrypted path
			// receives start and end directly rather than a length.
			private void addAAPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				// Only the start is compared with -1; an end left at -1 while the start is set
				// would give a negative length on the raw path.
				if (AA_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.AA));
					itr.add(new StringBytesItr(STR_SPACE));
					// The read path depends on whether setPdfObject has been called on the outer
					// object.
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(AA_start, AA_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, AA_start, AA_end - AA_start));
					}
				}
			}
			
			// Annots follows the same pattern as AA, switching to the encrypted path once pdfObj
			// is set.
			private void addAnnotsPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Annots_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.ANNOTS));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(Annots_start, Annots_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, Annots_start, Annots_end - Annots_start));
					}
				}
			}
			
			// ArtBox is always read raw, whether or not pdfObj is set.
			private void addArtBoxPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (ArtBox_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.ART_BOX));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, ArtBox_start, ArtBox_end - ArtBox_start));
				}
			}
			
			// BleedBox is read raw like the other page boxes handled here.
			private void addBleedBoxPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (BleedBox_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.BLEED_BOX));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, BleedBox_start, BleedBox_end - BleedBox_start));
				}
			}
			
			// BoxColorInfo, unlike the page boxes, switches to the encrypted path when pdfObj is
			// set.
			private void addBoxColorInfoPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (BoxColorInfo_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.BOX_COLORINFO));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(BoxColorInfo_start, BoxColorInfo_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, BoxColorInfo_start, BoxColorInfo_end - BoxColorInfo_start));
					}
				}
			}
			
			// B is read raw, with a length of B_end minus B_start.
			private void addBPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (B_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.B));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, B_start, B_end - B_start));
				}
			}
			
			// In-memory keys test the stored value instead of offsets: when get yields null,
			// nothing is appended for the key, not even its name.
			private void addContentsPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.CONTENTS);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.CONTENTS));
					itr.add(new StringBytesItr(STR_SPACE));
					// The stored object is serialized through its own aggregate rather than copied
					// from the file.
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// CropBox is read raw from the file.
			private void addCropBoxPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (CropBox_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.CROP_BOX));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, CropBox_start, CropBox_end - CropBox_start));
				}
			}
			
			// Dur is read raw from the file.
			private void addDurPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Dur_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.DUR));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, Dur_start, Dur_end - Dur_start));
				}
			}
			
			// Group switches to the encrypted path when pdfObj is set.
			private void addGroupPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Group_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.GROUP));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(Group_start, Group_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, Group_start, Group_end - Group_start));
					}
				}
			}
			
			// ID switches to the encrypted path when pdfObj is set.
			private void addIDPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (ID_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.ID));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(ID_start, ID_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, ID_start, ID_end - ID_start));
					}
				}
			}
			
			// LastModified switches to the encrypted path when pdfObj is set.
			private void addLastModifiedPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (LastModified_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.LASTMODIFIED));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(LastModified_start, LastModified_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, LastModified_start, LastModified_end - LastModified_start));
					}
				}
			}
			
			// MediaBox is an in-memory key, so its value comes from the superclass map rather than
			// from offsets.
			private void addMediaBoxPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.MEDIA_BOX);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.MEDIA_BOX));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// MetaData is read raw even when pdfObj is set.
			private void addMetaDataPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (MetaData_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.METADATA));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, MetaData_start, MetaData_end - MetaData_start));
				}
			}
			
			// Parent is an in-memory key serialized from the stored object.
			private void addParentPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.PARENT);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.PARENT));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// Handles the PieceInfo offsets and switches to the encrypted path when pdfObj is set.
			private void addPleceInfoPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (PieceInfo_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.PIECE_INFO));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(PieceInfo_start, PieceInfo_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, PieceInfo_start, PieceInfo_end - PieceInfo_start));
					}
				}
			}
			
			// PresSteps switches to the encrypted path when pdfObj is set.
			private void addPresStepsPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (PresSteps_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.PRES_STEPS));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(PresSteps_start, PresSteps_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, PresSteps_start, PresSteps_end - PresSteps_start));
					}
				}
			}
			
			// PZ is read raw from the file.
			private void addPZPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (PZ_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.PZ));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, PZ_start, PZ_end - PZ_start));
				}
			}
			
			// Resources is an in-memory key; setPdfObject also expects this value to be a
			// FileBaseResourceDictionaryObj.
			private void addResourcePairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.RESOURCES);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.RESOURCES));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// Rotate is an in-memory key serialized from the stored object.
			private void addRotatePairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.ROTATE);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.ROTATE));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// SeparationInfo switches to the encrypted path when pdfObj is set.
			private void addSeparationInfoPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (SeparationInfo_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.SEPARATION_INFO));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(SeparationInfo_start, SeparationInfo_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, SeparationInfo_start, SeparationInfo_end - SeparationInfo_start));
					}
				}
			}
			
			// StructParents is read raw from the file.
			private void addStructParentsPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (StructParents_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.STRUCT_PARENTS));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, StructParents_start, StructParents_end - StructParents_start));
				}
			}
			
			// Tabs is read raw from the file.
			private void addTabsPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Tabs_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.TABS));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, Tabs_start, Tabs_end - Tabs_start));
				}
			}
			
			// Handles the TemplateInstantlated offsets, read raw from the file.
			private void addTemplateInstanlatedPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (TemplateInstantlated_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.TEMPLATE_INSTANTLATED));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, TemplateInstantlated_start, TemplateInstantlated_end - TemplateInstantlated_start));
				}
			}
			
			// Thumb is read raw from the file.
			private void addThumbPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Thumb_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.THUMB));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, Thumb_start, Thumb_end - Thumb_start));
				}
			}
			
			// Trans switches to the encrypted path when pdfObj is set.
			private void addTransPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (Trans_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.TRANS));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(Trans_start, Trans_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, Trans_start, Trans_end - Trans_start));
					}
				}
			}
			
			// TrimBox is read raw from the file.
			private void addTrimBoxPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (TrimBox_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.TRIM_BOX));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, TrimBox_start, TrimBox_end - TrimBox_start));
				}
			}
			
			// Type is an in-memory key serialized from the stored object.
			private void addTypePairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				PdfBasicObject obj = get(NameObj.TYPE);
				if (obj != null) {
					itr.add(new BytesAggregateBytesItr(NameObj.TYPE));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new BytesAggregateBytesItr(obj));
				}
			}
			
			// UserUnit is read raw from the file.
			private void addUserUnitPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (UserUnit_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.USER_UNIT));
					itr.add(new StringBytesItr(STR_SPACE));
					itr.add(new RandomAccessBytesItr(file, UserUnit_start, UserUnit_end - UserUnit_start));
				}
			}
			
			// VP switches to the encrypted path when pdfObj is set.
			private void addVPPairDictionaryIfNessesary(ConcatBytesItr itr, RandomAccessFile file) {
				if (VP_start != -1L) {
					itr.add(new BytesAggregateBytesItr(NameObj.VP));
					itr.add(new StringBytesItr(STR_SPACE));
					if (pdfObj != null) {
						itr.add(EncryptPdfObjectBytesIteratorCreator.createBytesIterator(VP_start, VP_end, pdfObj, file));
					} else {
						itr.add(new RandomAccessBytesItr(file, VP_start, VP_end - VP_start));
					}
				}
			}
			
			// Opens the file read-only for this stream alone, then appends the opening delimiter,
			// the pairs and the closing delimiter. If the file cannot be opened, the IOException
			// from the RandomAccessFile constructor leaves before any piece is built.
			public BytesIterator getBytesIterator()
					throws IOException {
				ConcatBytesItr bytesItr = new ConcatBytesItr();
				// This single handle is shared by every range iterator in the stream.
				final RandomAccessFile rFile = new RandomAccessFile(new File(fileName), "r"); //$NON-NLS-1$
				bytesItr.add(new StringBytesItr(STR_OPEN_DICT));

				// The call order fixes the key order in the output: Type, Parent, LastModified,
				// Resources, MediaBox, then the page boxes, Contents, Rotate and the remaining
				// keys through VP. Absent keys add nothing, so an instance with no pairs and no
				// offsets yields only the two delimiters. Pairs get no separator beyond the space
				// between key and value.
				addTypePairDictionaryIfNessesary(bytesItr, rFile);
				addParentPairDictionaryIfNessesary(bytesItr, rFile);
				addLastModifiedPairDictionaryIfNessesary(bytesItr, rFile);
				addResourcePairDictionaryIfNessesary(bytesItr, rFile);
				addMediaBoxPairDictionaryIfNessesary(bytesItr, rFile);
				addCropBoxPairDictionaryIfNessesary(bytesItr, rFile);
				addBleedBoxPairDictionaryIfNessesary(bytesItr, rFile);
				addTrimBoxPairDictionaryIfNessesary(bytesItr, rFile);
				addArtBoxPairDictionaryIfNessesary(bytesItr, rFile);
				addBoxColorInfoPairDictionaryIfNessesary(bytesItr, rFile);
				addContentsPairDictionaryIfNessesary(bytesItr, rFile);
				addRotatePairDictionaryIfNessesary(bytesItr, rFile);
				addGroupPairDictionaryIfNessesary(bytesItr, rFile);
				addThumbPairDictionaryIfNessesary(bytesItr, rFile);
				addBPairDictionaryIfNessesary(bytesItr, rFile);
				addDurPairDictionaryIfNessesary(bytesItr, rFile);
				addTransPairDictionaryIfNessesary(bytesItr, rFile);
				addAnnotsPairDictionaryIfNessesary(bytesItr, rFile);
				addAAPairDictionaryIfNessesary(bytesItr, rFile);
				addMetaDataPairDictionaryIfNessesary(bytesItr, rFile);
				addPleceInfoPairDictionaryIfNessesary(bytesItr, rFile);
				addStructParentsPairDictionaryIfNessesary(bytesItr, rFile);
				addIDPairDictionaryIfNessesary(bytesItr, rFile);
				addPZPairDictionaryIfNessesary(bytesItr, rFile);
				addSeparationInfoPairDictionaryIfNessesary(bytesItr, rFile);
				addTabsPairDictionaryIfNessesary(bytesItr, rFile);
				addTemplateInstanlatedPairDictionaryIfNessesary(bytesItr, rFile);
				addPresStepsPairDictionaryIfNessesary(bytesItr, rFile);
				addUserUnitPairDictionaryIfNessesary(bytesItr, rFile);
				addVPPairDictionaryIfNessesary(bytesItr, rFile);

				bytesItr.add(new StringBytesItr(STR_CLOSE_DICT));
				// The action that closes rFile is wrapped in an iterator placed after the closing
				// delimiter, so it comes after every iterator in the concatenation that reads from
				// the file.
				LazyAction action = new LazyAction() {
					public BytesIterator doAction()
							throws IOException {
						rFile.close();
						FileDescriptor fd = rFile.getFD();
						if (fd.valid()) {
							fd.sync();
						}
						return null;
					}
				};
				bytesItr.add(new LazyActionNullBytesItr(action));

				return bytesItr;
			}
		};
	}

	/**
	 * Wraps a new aggregate in BytesAggregateBytesItr, so callers get the stream built by that
	 * aggregate's getBytesIterator.
	 */
	public BytesIterator getBytesIterator()
			throws IOException {
		return new BytesAggregateBytesItr(getBytesAggregate());
	}

	public long getCropBox_end() {
		return this.CropBox_end;
	}
	public long getCropBox_start() {
		return this.CropBox_start;
	}
	public long getDur_end() {
		return this.Dur_end;
	}
	public long getDur_start() {
		return this.Dur_start;
	}
	/**
	 * Returns the path set by the constructor or by setFileName.
	 */
	public String getFileName() {
		return this.fileName;
	}
	public long getGroup_end() {
		return this.Group_end;
	}
	public long getGroup_start() {
		return this.Group_start;
	}
	public long getID_end() {
		return this.ID_end;
	}
	public long getID_start() {
		return this.ID_start;
	}
	/**
	 * Refused because most keys exist only as file offsets, so no complete key list is held in
	 * memory.
	 */
	public List getKeys() {
		throw new UnsupportedOperationException("Not supported operation FileBasePageDictionaryObj");
	}
	public long getLastModified_end() {
		return this.LastModified_end;
	}
	public long getLastModified_start() {
		return this.LastModified_start;
	}
	public long getMetaData_end() {
		return this.MetaData_end;
	}
	public long getMetaData_start() {
		return this.MetaData_start;
	}
	public long getPieceInfo_end() {
		return this.PieceInfo_end;
	}
	public long getPieceInfo_start() {
		return this.PieceInfo_start;
	}
	public long getPresSteps_end() {
		return this.PresSteps_end;
	}
	public long getPresSteps_start() {
		return this.PresSteps_start;
	}
	public long getPZ_end() {
		return this.PZ_end;
	}
	public long getPZ_start() {
		return this.PZ_start;
	}
	public long getSeparationInfo_end() {
		return this.SeparationInfo_end;
	}
	public long getSeparationInfo_start() {
		return this.SeparationInfo_start;
	}
	
	public long getStructParents_end() {
		return this.StructParents_end;
	}

	public long getStructParents_start() {
		return this.StructParents_start;
	}

	public long getTabs_end() {
		return this.Tabs_end;
	}

	public long getTabs_start() {
		return this.Tabs_start;
	}

	public long getTemplateInstantlated_end() {
		return this.TemplateInstantlated_end;
	}

	public long getTemplateInstantlated_start() {
		return this.TemplateInstantlated_start;
	}

	public long getThumb_end() {
		return this.Thumb_end;
	}

	public long getThumb_start() {
		return this.Thumb_start;
	}

	public long getTrans_end() {
		return this.Trans_end;
	}

	public long getTrans_start() {
		return this.Trans_start;
	}

	public long getTrimBox_end() {
		return this.TrimBox_end;
	}

	public long getTrimBox_start() {
		return this.TrimBox_start;
	}

	public long getUserUnit_end() {
		return this.UserUnit_end;
	}

	public long getUserUnit_start() {
		return this.UserUnit_start;
	}

	/**
	 * Refused for the same reason; reproducedObject calls super.getValues directly to reach the
	 * in-memory pairs.
	 */
	public PairData[] getValues() {
		throw new UnsupportedOperationException("Not supported operation FileBasePageDictionaryObj");
	}

	public long getVP_end() {
		return this.VP_end;
	}

	public long getVP_start() {
		return this.VP_start;
	}

	/**
	 * Writes the serialized dictionary between XML-like tags, turning each chunk into a String
	 * with the platform default charset; the stack argument is not used. Any exception, including
	 * a failure to open the file, prints Error in place of the rest of the body, and the output
	 * already written stays.
	 */
	public void outputXmlFormat(PrintStream stream, Stack stack) {
		stream.println("<FileBasePageDictionaryObj>");
		try {
			BytesIterator bytesItr = getBytesIterator();
			while (bytesItr.hasNext()) {
				byte[] bytes = bytesItr.nextBytes();
				// Only the first validLen bytes of the returned buffer are printed; the remainder
				// of the array is ignored.
				int validLen = bytesItr.getValidLength();
				stream.print(new String(bytes, 0, validLen));
			}
		} catch (Exception e) {
			stream.println("Error");
		}
		stream.println("</FileBasePageDictionaryObj>");
	}

	/**
	 * Copies the fileName, every offset pair, the in-memory pairs and pdfObj, so the copy
	 * serializes the same keys and reads its ranges the same way.
	 */
	public Object reproducedObject() {
		// The new instance starts with all offsets at -1 from its constructor, so each offset pair
		// is overwritten below.
		FileBasePageDictionaryObj dict = new FileBasePageDictionaryObj(this.fileName);

		dict.LastModified_start = this.LastModified_start;
		dict.LastModified_end = this.LastModified_end;
		dict.CropBox_start = this.CropBox_start;
		dict.CropBox_end = this.CropBox_end;
		dict.BleedBox_start = this.BleedBox_start;
		dict.BleedBox_end = this.BleedBox_end;
		dict.TrimBox_start = this.TrimBox_start;
		dict.TrimBox_end = this.TrimBox_end;
		dict.ArtBox_start = this.ArtBox_start;
		dict.ArtBox_end = this.ArtBox_end;
		dict.BoxColorInfo_start = this.BoxColorInfo_start;
		dict.BoxColorInfo_end = this.BoxColorInfo_end;
		dict.Group_start = this.Group_start;
		dict.Group_end = this.Group_end;
		dict.Thumb_start = this.Thumb_start;
		dict.Thumb_end = this.Thumb_end;
		dict.B_start = this.B_start;
		dict.B_end = this.B_end;
		dict.Dur_start = this.Dur_start;
		dict.Dur_end = this.Dur_end;
		dict.Trans_start = this.Trans_start;
		dict.Trans_end = this.Trans_end;
		dict.Annots_start = this.Annots_start;
		dict.Annots_end = this.Annots_end;
		dict.AA_start = this.AA_start;
		dict.AA_end = this.AA_end;
		dict.MetaData_start = this.MetaData_start;
		dict.MetaData_end = this.MetaData_end;
		dict.PieceInfo_start = this.PieceInfo_start;
		dict.PieceInfo_end = this.PieceInfo_end;
		dict.StructParents_start = this.StructParents_start;
		dict.StructParents_end = this.StructParents_end;
		dict.ID_start = this.ID_start;
		dict.ID_end = this.ID_end;
		dict.PZ_start = this.PZ_start;
		dict.PZ_end = this.PZ_end;
		dict.SeparationInfo_start = this.SeparationInfo_start;
		dict.SeparationInfo_end = this.SeparationInfo_end;
		dict.Tabs_start = this.Tabs_start;
		dict.Tabs_end = this.Tabs_end;
		dict.TemplateInstantlated_start = this.TemplateInstantlated_start;
		dict.TemplateInstantlated_end = this.TemplateInstantlated_end;
		dict.PresSteps_start = this.PresSteps_start;
		dict.PresSteps_end = this.PresSteps_end;
		dict.UserUnit_start = this.UserUnit_start;
		dict.UserUnit_end = this.UserUnit_end;
		dict.VP_start = this.VP_start;
		dict.VP_end = this.VP_end;
		// super.getValues is used because this class's getValues throws. Pairs stored through this
		// class's addPair carry only in-memory keys, so the copy's addPair accepts them. The same
		// PairData objects are added, not new ones.
		PairData[] pairs = super.getValues();
		for (int i = 0; i < pairs.length; i++) {
			dict.addPair(pairs[i]);
		}
		// Assigned directly rather than through setPdfObject, so the Resources value is not called
		// again and a null pdfObj is copied as is.
		dict.pdfObj = this.pdfObj;

		return dict;
	}

	/**
	 * The offset setters store values without checks. The raw read path takes end minus start as
	 * its length, so set both offsets of a key before serializing it.
	 */
	public void setAA_end(long AA_end) {
		this.AA_end = AA_end;
	}
	public void setAA_start(long AA_start) {
		this.AA_start = AA_start;
	}
	public void setAnnots_end(long Annots_end) {
		this.Annots_end = Annots_end;
	}
	public void setAnnots_start(long Annots_start) {
		this.Annots_start = Annots_start;
	}
	public void setArtBox_end(long ArtBox_end) {
		this.ArtBox_end = ArtBox_end;
	}
	public void setArtBox_start(long ArtBox_start) {
		this.ArtBox_start = ArtBox_start;
	}
	public void setB_end(long B_end) {
		this.B_end = B_end;
	}
	public void setB_start(long B_start) {
		this.B_start = B_start;
	}
	public void setBleedBox_end(long BleedBox_end) {
		this.BleedBox_end = BleedBox_end;
	}
	public void setBleedBox_start(long BleedBox_start) {
		this.BleedBox_start = BleedBox_start;
	}
	public void setBoxColorInfo_end(long BoxColorInfo_end) {
		this.BoxColorInfo_end = BoxColorInfo_end;
	}
	public void setBoxColorInfo_start(long BoxColorInfo_start) {
		this.BoxColorInfo_start = BoxColorInfo_start;
	}
	public void setCropBox_end(long CropBox_end) {
		this.CropBox_end = CropBox_end;
	}
	public void setCropBox_start(long CropBox_start) {
		this.CropBox_start = CropBox_start;
	}
	public void setDur_end(long Dur_end) {
		this.Dur_end = Dur_end;
	}
	public void setDur_start(long Dur_start) {
		this.Dur_start = Dur_start;
	}
	/**
	 * Changes the file that later reads open without adjusting any offset, so the recorded ranges
	 * must also fit the new file.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setGroup_end(long Group_end) {
		this.Group_end = Group_end;
	}
	public void setGroup_start(long Group_start) {
		this.Group_start = Group_start;
	}
	public void setID_end(long ID_end) {
		this.ID_end = ID_end;
	}
	public void setID_start(long ID_start) {
		this.ID_start = ID_start;
	}
	public void setLastModified_end(long LastModified_end) {
		this.LastModified_end = LastModified_end;
	}
	public void setLastModified_start(long LastModified_start) {
		this.LastModified_start = LastModified_start;
	}
	public void setMetaData_end(long MetaData_end) {
		this.MetaData_end = MetaData_end;
	}
	public void setMetaData_start(long MetaData_start) {
		this.MetaData_start = MetaData_start;
	}
	public void setPieceInfo_end(long PieceInfo_end) {
		this.PieceInfo_end = PieceInfo_end;
	}
	public void setPieceInfo_start(long PieceInfo_start) {
		this.PieceInfo_start = PieceInfo_start;
	}
	public void setPresSteps_end(long PresSteps_end) {
		this.PresSteps_end = PresSteps_end;
	}
	public void setPresSteps_start(long PresSteps_start) {
		this.PresSteps_start = PresSteps_start;
	}
	public void setPZ_end(long PZ_end) {
		this.PZ_end = PZ_end;
	}
	public void setPZ_start(long PZ_start) {
		this.PZ_start = PZ_start;
	}

	public void setSeparationInfo_end(long SeparationInfo_end) {
		this.SeparationInfo_end = SeparationInfo_end;
	}

	public void setSeparationInfo_start(long SeparationInfo_start) {
		this.SeparationInfo_start = SeparationInfo_start;
	}

	public void setStructParents_end(long StructParents_end) {
		this.StructParents_end = StructParents_end;
	}

	public void setStructParents_start(long StructParents_start) {
		this.StructParents_start = StructParents_start;
	}

	public void setTabs_end(long Tabs_end) {
		this.Tabs_end = Tabs_end;
	}

	public void setTabs_start(long Tabs_start) {
		this.Tabs_start = Tabs_start;
	}

	public void setTemplateInstantlated_end(long TemplateInstantlated_end) {
		this.TemplateInstantlated_end = TemplateInstantlated_end;
	}

	public void setTemplateInstantlated_start(long TemplateInstantlated_start) {
		this.TemplateInstantlated_start = TemplateInstantlated_start;
	}

	public void setThumb_end(long Thumb_end) {
		this.Thumb_end = Thumb_end;
	}

	public void setThumb_start(long Thumb_start) {
		this.Thumb_start = Thumb_start;
	}

	public void setTrans_end(long Trans_end) {
		this.Trans_end = Trans_end;
	}

	public void setTrans_start(long Trans_start) {
		this.Trans_start = Trans_start;
	}

	public void setTrimBox_end(long TrimBox_end) {
		this.TrimBox_end = TrimBox_end;
	}

	public void setTrimBox_start(long TrimBox_start) {
		this.TrimBox_start = TrimBox_start;
	}

	public void setUserUnit_end(long UserUnit_end) {
		this.UserUnit_end = UserUnit_end;
	}

	public void setUserUnit_start(long UserUnit_start) {
		this.UserUnit_start = UserUnit_start;
	}

	public void setVP_end(long VP_end) {
		this.VP_end = VP_end;
	}

	public void setVP_start(long VP_start) {
		this.VP_start = VP_start;
	}

	/**
	 * Stores pdfObj and then hands it to the Resources value, so a Resources pair of type
	 * FileBaseResourceDictionaryObj must be added before this call. pdfObj is assigned before the
	 * lookup, so this object keeps it even if the later steps throw.
	 */
	public void setPdfObject(PdfObject pdfObj) {
		if (pdfObj == null) {
			throw new NullPointerException("pdfObj is null.");
		}
		this.pdfObj = pdfObj;
		
		FileBaseResourceDictionaryObj fbrDictObj = null;
		
		try {
			// A Resources value of any other type raises ClassCastException, which the catch
			// passes on unchanged.
			fbrDictObj = (FileBaseResourceDictionaryObj)get(NameObj.RESOURCES);
		} catch(ClassCastException e) {
			throw e;
		}
		
		fbrDictObj.setPdfObject(pdfObj);
	}

	static {
		// Builds the in-memory key set once when the class loads; addPair, get and the
		// serializer's in-memory helpers all depend on these six keys.
		ON_MEMORY_DICTIONARY_KEYS = new Vector();
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.TYPE);
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.PARENT);
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.RESOURCES);
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.MEDIA_BOX);
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.CONTENTS);
		ON_MEMORY_DICTIONARY_KEYS.add(NameObj.ROTATE);
	}
}
