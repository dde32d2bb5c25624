package jp.co.velralio.dsdk.document.pdf.model;

import java.io.PrintStream;
import java.util.Stack;

/**
 * Implemented by the PDF model objects to write a debug view of themselves as XML to a stream.
 */
public interface XmlOutputable {
    /**
     * XMLフォーマットで情報を出力する。
     * @param printStream ストリーム
     * @param printStack 情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack);

}/**
 * Interface for output to xml format
 */
