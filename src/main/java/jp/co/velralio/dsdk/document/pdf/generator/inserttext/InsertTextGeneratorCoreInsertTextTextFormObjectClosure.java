/*
 * Lets a text form object report its size through ImageLengthCalculation by returning the data
 * length of that form object's stream.
 */
package jp.co.velralio.dsdk.document.pdf.generator.inserttext;

import jp.co.velralio.dsdk.document.pdf.util.ImageLengthCalculation;

/**
 * テキストフォームオブジェクトの大きさを知るためのImageLengthCalculation
 */
class InsertTextGeneratorCoreInsertTextTextFormObjectClosure implements ImageLengthCalculation {

			private final InsertTextGeneratorCore core;
			/**
			 * The form object whose stream is measured; it is held by reference, so it reflects
			 * later changes to that object.
			 */
			private final InsertTextGeneratorCore.InsertTextTextFormObject formObject;

			InsertTextGeneratorCoreInsertTextTextFormObjectClosure(InsertTextGeneratorCore.InsertTextTextFormObject formObj, InsertTextGeneratorCore parent) {
				this.formObject = formObj;
				this.core = parent;
			}

			public long getImageLength() {
				// The length is read on every call, not at construction, so it matches the
				// stream's state at the time it is asked for.
				return this.formObject.streamObj.getStreamDataLength();
			}
		}
