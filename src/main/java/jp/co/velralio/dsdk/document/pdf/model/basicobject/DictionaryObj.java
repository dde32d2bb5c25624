/*
 * Stores PDF dictionary entries as PairData records in insertion order and serializes them between
 * double angle brackets. Two parallel lists are kept in step: keys holds each pair's key, and
 * values holds the pair at the same index. Lookups therefore find the key's index and read the
 * pair stored there. addPair updates an existing key in place, and get resolves a key to its
 * value. reproducedObject, outputXmlFormat and getBytesIterator all walk values in order.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class DictionaryObj
        implements
        PdfBasicObject {

    private final String strObjOpen = "<<";
    private final String strSpace = " ";
    private final String strObjClose = ">>";
    /**
     * Index i of keys is the key of the PairData at index i of values. addPair writes both lists
     * together and releaseResource clears both, which keeps that pairing.
     */
    private List keys;
    private List values;

    /**
     * コンストラクタ
     */
    public DictionaryObj() {
        keys = new Vector();
        values = new Vector();
    }

    /**
     * Dictionary項目と値を追加。
     * 
     * @param pair
     *            Dictionay項目と値
     * @exception NullPointerException
     *                パラメータがNULLの場合。
     */
    public void addPair(PairData pair) {
        if (pair == null) {
            throw new NullPointerException();
        }
        // Keys are matched with equals on the key objects. A repeated key replaces the stored pair
        // at its existing position, so first-insertion order is kept. Adding keys A, B, then A
        // again leaves the order A, B, with the new value for A.
        if (keys.contains(pair.getKey())) {
            // 既存の項目を修正
            int i = keys.indexOf(pair.getKey());
            values.set(i, pair);
        } else {
            // 新規項目追加
            keys.add(pair.getKey());
            values.add(pair);
        }
    }

    /**
     * Dictionary項目に該当する値を取得
     * 
     * @param key
     *            Dictionary項目
     * @return Dictionary項目に該当する値 Dictionary項目が存在しない場合、NULL
     * @exception NullPointerException
     *                パラメータがNULLの場合。
     */
    public PdfBasicObject get(NameObj key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // An absent key returns null rather than throwing.
        if (!keys.contains(key)) {
            return null;
        }
        PairData res = (PairData) values.get(keys.indexOf(key));
        return res.getValue();
    }

    /**
     * オブジェクトのバイトストリームを取得
     * 
     * @return 指定オブジェクトのBytesIterator
     */
    public BytesIterator getBytesIterator() throws IOException, RpdfException, ImageProcessingException {
        ConcatBytesItr result = new ConcatBytesItr();
        result.add(new StringBytesItr(strObjOpen));
        // Each entry is written as key, space, value, space. A single pair K1/V1 gives "<<K1 V1
        // >>", and an empty dictionary gives "<<>>".
        for (int i = 0; i < values.size(); i++) {
            PairData data = (PairData) values.get(i);
            result.add(data.getKey().getBytesIterator());
            result.add(new StringBytesItr(strSpace));
            result.add(data.getValue().getBytesIterator());
            result.add(new StringBytesItr(strSpace));
        }

        result.add(new StringBytesItr(strObjClose));
        return result;
    }

    public List getKeys() {
        // Returns the internal list itself, not a copy. Editing it without editing values would
        // break the index pairing.
        return this.keys;
    }

    public PairData[] getValues() {
        // The array is new, but its PairData elements are the stored ones.
        return (PairData[]) values.toArray(new PairData[0]);
    }

    public Object reproducedObject() {
        DictionaryObj reproduced = new DictionaryObj();
        for (int i = 0; i < values.size(); i++) {
            PairData data = (PairData) values.get(i);
            // Keys and values are copied through their own reproducedObject and then re-added with
            // addPair, which rebuilds the keys list in the same order.
            NameObj key = (NameObj) data.getKey().reproducedObject();
            PdfBasicObject value = (PdfBasicObject) data.getValue().reproducedObject();
            PairData copyData = new PairData(key, value);
            reproduced.addPair(copyData);
        }
        return reproduced;
    }

    /**
     * XMLフォーマットで情報を出力する。
     * 
     * @param printStream
     *            ストリーム
     * @param printStack
     *            情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack) {
        printStream.println("<DictionaryObj>");
        for (int i = 0; i < values.size(); i++) {
            PairData obj = (PairData) values.get(i);
            obj.outputXmlFormat(printStream, printStack);
        }
        printStream.println("</DictionaryObj>");
    }

    public void releaseResource() {
        // Both lists are emptied only at limitation level 1; at any other level this call leaves
        // the dictionary unchanged.
        if (PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
            keys.clear();
            values.clear();
        }
    }

}/**
 * DICTIONARY type
 */
