/*
 * A public class with no fields, methods or behaviour of its own.
 */
package jp.co.velralio.dsdk.document.pdf.security;

public class EncriptionStrategy {

}
