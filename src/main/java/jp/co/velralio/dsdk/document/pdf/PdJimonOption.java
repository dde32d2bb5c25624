/*
 * An abstract composition order built from a PdText alone.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * 時文を指定します。
 * 
 */
abstract class PdJimonOption extends CompositionOrder {
	
	PdJimonOption(PdText text) {
		super(text);
	}
}
