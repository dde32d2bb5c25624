/*
 * Builds the output byte stream from a PdfStructure plus queued object generators, which
 * addGenerator sorts into two queues by shouldClosePdf. getBytesIterator chains the structure's
 * original data, a lazy step that normalizes each page's Rotate, a lazy step that wraps each
 * page's contents in q/Q streams, and one incremental update per generator batch. All non-closing
 * generators go out together as the first batch, then each closing generator gets its own update.
 * The whole chain passes through an offset counter that the structure also holds.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ContentsObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.NullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.OffsetCountBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.OffsetCounter;

class PdfOutputManager implements BytesAggregate {


	/**
	 * PDF save and restore graphics-state operators; wrapping a page's existing content in q ... Q
	 * keeps its state changes from carrying over to content that comes after it.
	 */
	private static final String STR_GSAVE = "q";
	private static final String STR_GRESTORE = "Q";

	/**
	 * Generators whose shouldClosePdf is true; each is emitted alone in its own incremental
	 * update, in the order added.
	 */
	private List closeTypeGeneList = new ArrayList();
	/**
	 * Generators whose shouldClosePdf is false; all are drained together as one batch before any
	 * closing generator.
	 */
	private List notCloseGeneList = new ArrayList();
	private PdfStructure pdfStructure;
	/**
	 * Set by the update loop in getBytesIterator and read later, during iteration, by
	 * GSaveContentsGenerator.
	 */
	private boolean isExistGenerator = false;

	public PdfOutputManager(PdfStructure pdfStructure) {
		if (pdfStructure == null) {
			throw new NullPointerException();
		}
		this.pdfStructure = pdfStructure;
	}

	private boolean hasNext() {
		return !notCloseGeneList.isEmpty() || !closeTypeGeneList.isEmpty();
	}

	/**
	 * Returns the next batch: the whole non-closing list if any remain, else the oldest closing
	 * generator alone, else null. For example, queues [A,B] and [C,D] give {A,B}, then {C}, then
	 * {D}.
	 */
	private ObjectGenerator[] nextGenerators() {
		if (!notCloseGeneList.isEmpty()) {
			ObjectGenerator[] gens = (ObjectGenerator[]) notCloseGeneList.toArray(new ObjectGenerator[0]);
			notCloseGeneList.clear();
			return gens;
		} else if (!closeTypeGeneList.isEmpty()) {
			ObjectGenerator[] gens = new ObjectGenerator[1];
			gens[0] = (ObjectGenerator)closeTypeGeneList.remove(0);
			return gens;
		} else {
			return null;// 残っている生成器が無い場合はnullを返す
		}
	}

	public void addGenerator(ObjectGenerator[] generator) {
		for (int i=0; i<generator.length; i++) {
			addGenerator(generator[i]);
		}
	}

	/**
	 * A null generator throws NullPointerException at the shouldClosePdf call.
	 */
	public void addGenerator(ObjectGenerator generator) {
		if (generator.shouldClosePdf()) {
			closeTypeGeneList.add(generator);
		} else {
			notCloseGeneList.add(generator);
		}
	}

	/**
	 * Call only after every addGenerator call, because the queues are drained here; a second call
	 * finds them empty and adds no updates.
	 */
	public BytesIterator getBytesIterator() throws IOException{

		OffsetCounter offsetCounter = new OffsetCounter();
		ConcatBytesItr result = new ConcatBytesItr();
		BytesIterator offsetCountBytesItr = new OffsetCountBytesItr(result, offsetCounter);
		// Gives the structure the same counter that the wrapping iterator advances as bytes are
		// pulled.
		pdfStructure.setOffsetCounter(offsetCounter);
		result.add(new BytesAggregateBytesItr(pdfStructure.getPdfData()));
		// Runs only when iteration reaches it, after the original data, and emits no bytes; it
		// only edits page dictionaries in memory.
		result.add(new LazyActionNullBytesItr(new PageTreeEditor()));
		// Listed before the updates, yet by the time it runs the loop below has already set
		// isExistGenerator, because lazy actions run only during iteration.
		result.add(new LazyActionBytesItr(new GSaveContentsGenerator()));

		while (hasNext()) {
			isExistGenerator = true;
			ObjectGenerator[] gene = nextGenerators();

			// Each batch becomes one incremental update, appended after the previous one.
			BytesAggregate ba = pdfStructure.incrementalUpdate(gene);
			result.add(new BytesAggregateBytesItr(ba));
		}

		// Returns the counting wrapper rather than result, so every byte passes through the offset
		// counter.
		return offsetCountBytesItr;
	}

	private class PageTreeEditor implements LazyAction{

		/**
		 * 
		 * @return　null
		 */
		public BytesIterator doAction() {
			PageObject[] pages = pdfStructure.getFileBody().getCatalog().getRootNode().getLeaf();
			for (int i = 0; i < pages.length; i++) {
				convertedPageRotationValue(pages[i].getDictionaryObj());
			}
			return null;
		}

		//ページオブジェクトの回転角を0から360の値に正規化する
		private static final int DEGREE_0 = 0;
		private static final int DEGREE_360 = 360;
		/**
		 * Adds or subtracts 360 until the value lies in [0, 360): -90 becomes 270, 450 becomes 90,
		 * 720 becomes 0. Pages without a dictionary or without Rotate are left untouched, and the
		 * cast expects Rotate to be an IntegerObj.
		 */
		private void convertedPageRotationValue(DictionaryObj dict){
			if (dict == null) {
				return;
			}
			IntegerObj rotate = (IntegerObj)dict.get(NameObj.ROTATE);
			if (rotate == null) {
				return;
			}
			long value = rotate.getValue();
			while(value < DEGREE_0 || value >= DEGREE_360){
				if(value < DEGREE_0){
					value = value + DEGREE_360;
				}else if(value >= DEGREE_360){
					value = value - DEGREE_360;
				}
			}
			// Written back even when the value did not change.
			dict.addPair(new PairData(NameObj.ROTATE, new IntegerObj(value)));
		}
		
	}

	private class GSaveContentsGenerator implements LazyAction {

		/**
		 *
		 * @return 以下の順にソースを出力
		 * IndirectObjectStreamObject(GSave用)
		 * IndirectObjStream(GSave用の長さ定義オブジェクト)
		 * IndirectObjectStreamObject(GRestore用)
		 * IndirectObjStream(GRestore用の長さ定義オブジェクト)
		 */
		public BytesIterator doAction() {
			// With no generators there are no incremental updates, so pages keep their contents
			// and this step emits nothing.
			if (!isExistGenerator) {
				return new NullBytesItr();
			}
			PageObject[] pages = pdfStructure.getFileBody().getCatalog().getRootNode().getLeaf();

			ContentsObject gsaveContentsObject;
			ContentsObject grestoreContentsObject;
			// With an encryptor, each stream needs its owning ContentsObject and the encryptor, so
			// it is built in two steps; without one, the plain constructor is enough.
			if(pdfStructure.getEncryptor() == null){
				gsaveContentsObject = new ContentsObject(pdfStructure, new StrSourceStreamObj(STR_GSAVE));
				grestoreContentsObject = new ContentsObject(pdfStructure, new StrSourceStreamObj(STR_GRESTORE));
			}else{
				gsaveContentsObject = new ContentsObject(pdfStructure);
				gsaveContentsObject.setStreamObj(new StrSourceStreamObj(STR_GSAVE, gsaveContentsObject, pdfStructure.getEncryptor()));
				grestoreContentsObject = new ContentsObject(pdfStructure);
				grestoreContentsObject.setStreamObj(new StrSourceStreamObj(STR_GRESTORE, grestoreContentsObject, pdfStructure.getEncryptor()));
			}
			// The stream lengths are separate objects, so they must be emitted alongside their
			// streams below.
			PdfObject saveLength = gsaveContentsObject.getLengthObject();
			PdfObject restoreLength =grestoreContentsObject.getLengthObject();

			IndirectObjFactory indDispatcher = pdfStructure.getIndirectObjFactory();
			// One q object and one Q object are created once and shared by every page.
			IndirectObj gsaveInd = indDispatcher.createIndirectObj(gsaveContentsObject);
			IndirectObj grestoreInd = indDispatcher.createIndirectObj(grestoreContentsObject);

			for (int i = 0; i < pages.length; i++) {
				DictionaryObj dict = pages[i].getDictionaryObj();

				PdfBasicObject contents = dict.get(NameObj.CONTENTS);
				// A single stream reference becomes [q, contents, Q]; an existing array gets q
				// prepended and Q appended; a page without contents gets [q, Q]. Any other
				// contents type is left alone.
				if (contents instanceof IndirectObj) {
					ArrayObj array = new ArrayObj();
					array.add(gsaveInd);
					array.add(contents);
					array.add(grestoreInd);
					dict.addPair(new PairData(NameObj.CONTENTS, array));
				} else if (contents instanceof ArrayObj) {
					ArrayObj cArray = (ArrayObj) contents;
					cArray.add(0, gsaveInd);
					cArray.add(grestoreInd);
				} else if (contents == null) {
					ArrayObj array = new ArrayObj();
					array.add(gsaveInd);
					array.add(grestoreInd);
					dict.addPair(new PairData(NameObj.CONTENTS, array));
				}
			}

			// Emits the q stream, its length, the Q stream and its length, in that order.
			ConcatBytesItr concatItr = new ConcatBytesItr();
			//body部に出力
			concatItr.add(new BytesAggregateBytesItr(gsaveContentsObject));
			concatItr.add(new BytesAggregateBytesItr(saveLength));
			concatItr.add(new BytesAggregateBytesItr(grestoreContentsObject));
			concatItr.add(new BytesAggregateBytesItr(restoreLength));

			return concatItr;
		}
	}
}
