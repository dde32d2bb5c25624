/*
 * Marks attributes belonging to a document; it adds no methods.
 */
package jp.co.velralio.dsdk.document.common;

public interface DocAttribute
        extends Attribute {
}
