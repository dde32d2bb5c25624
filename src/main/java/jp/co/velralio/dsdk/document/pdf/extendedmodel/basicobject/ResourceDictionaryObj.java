package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;

/**
 * <p>
 * Extended class of DictionaryObj.Resource is defined inside Page object, and it mainly 
 * stands for font and image.<br>
 * Resource refers to resource used inside page object.
 * </p>
 * 
 */
public class ResourceDictionaryObj extends DictionaryObj {

    /**
     * You add array object of /ProcSet key data to dictionary object.
     * 
     * @param procSet /ProcSet
     * @see ArrayObj#add(PdfBasicObject)
     * @throws NullPointerException<br>
     * if procSet==null.
     */
    public void addProcSet(ArrayObj procSet) {
        // Null is rejected before addPair so the dictionary never holds a /ProcSet key with no
        // value.
        if (procSet == null) {
            throw new NullPointerException();
        }
        addPair(new PairData(NameObj.PROCSET, procSet));
    }

    /**
     * You get array object of /ProcSet key data.
     * 
     * @return /ProcSet
     * @see ArrayObj#add(PdfBasicObject)
     */
    public ArrayObj getProcSet() {
        // The cast assumes whatever is stored under /ProcSet is an ArrayObj; a different object
        // type stored under that key by addPair fails with ClassCastException here.
        return (ArrayObj)get(NameObj.PROCSET);
    }

    /**
     * You add dictionary object of /Font key data to dictionary object.<br>
     * Format of call sequence.<br>
     * {@code
     * <dl>
     *   <dd> DictionaryObj dict=new DictionaryObj();</dd>
     *   <dd> NameObj nameObj=new NameObj(/f1);</dd>
     *   <dd> IndirectObjectFactory indirectObj=getIndirectObjFactory();</dd> 
     *   <dd> PdfObject pdfObj=indirectObj.createIndirectObj(fontObj);</dd>
     *   <dd> dict.addPair(nameObj,(PdfBasicObject)pdfObj.reproducedObject());</dd>
     *   <dd> addFontDict(dict)</dd>
     * </dl>
     * }
     * There are some pitfalls about adding to a dictionary object.<br>
     * Refer to "addPair" for detailed descriptions.
     * @see #addPair(PairData)
     * 
     * @param fontDict /Font
     * @see DictionaryObj#addPair(PairData)
     * 
     * @throws NullPointerException<br>
     * if fontDict==null.
     */
    public void addFontDict(DictionaryObj fontDict) {
        // Null is rejected so a /Font entry is never created without a dictionary value.
        if (fontDict == null) {
            throw new NullPointerException();
        }
        addPair(new PairData(NameObj.FONT, fontDict));
    }

    /**
     * You get dictionary object of /Font key data.
     * 
     * @return /Font
     * @see DictionaryObj#addPair(PairData)
     */
    public DictionaryObj getFontDict() {
        // The cast assumes /Font holds a DictionaryObj; another type stored under that key fails
        // with ClassCastException.
        return (DictionaryObj)get(NameObj.FONT);
    }

    /**
     * You add dictionary object of /ColorSpace key data to dictionary.<br>
     * Format of call sequence.<br>
     * {@code
     * <dl>
     *   <dd> DictionaryObj dict=new DictionaryObj();</dd>
     *   <dd> NameObj nameObj=new NameObj(/f1);</dd>
     *   <dd> IndirectObjectFactory indirectObj=getIndirectObjFactory();</dd> 
     *   <dd> PdfObject pdfObj=indirectObj.createIndirectObj(colorSpaceObj);</dd>
     *   <dd> dict.addPair(nameObj,(PdfBasicObject)pdfObj.reproducedObject());</dd>
     *   <dd> addColorSpaceDict(dict)</dd>
     * </dl>
     * }
     * There are some pitfalls about adding to a dictionary object.<br>
     * Refer to "addPair" for detailed descriptions.
     * @see #addPair(PairData)
     * 
     * @param colorSpaceDict /ColorSpace
     * @see DictionaryObj#addPair(PairData)
     * 
     * @throws NullPointerException<br>
     * if colorSpaceDict==null.
     */
    public void addColorSpaceDict(DictionaryObj colorSpaceDict) {
        // Null is rejected so a /ColorSpace entry is never created without a dictionary value.
        if (colorSpaceDict == null) {
            throw new NullPointerException();
        }
        addPair(new PairData(NameObj.COLORSPACE, colorSpaceDict));
    }

    /**
     * You get dictionary object of /ColorSpace key data.
     * 
     * @return /ColorSpace
     * @see DictionaryObj#addPair(PairData)
     */
    public DictionaryObj getColorSpaceDict() {

        // The cast assumes /ColorSpace holds a DictionaryObj; another type stored under that key
        // fails with ClassCastException.
        return (DictionaryObj)get(NameObj.COLORSPACE);

    }

    /**
     * You get reproduced object.
     * 
     * @return duplicated dictionary object.
     * @see DictionaryObj#reproducedObject()
     */
    public Object reproducedObject() {
        // The copy is a ResourceDictionaryObj, so the typed getters stay available on the
        // duplicate.
        ResourceDictionaryObj ret = new ResourceDictionaryObj();
        PairData[] srcPairData = getValues();
        for (int i = 0; i < srcPairData.length; i++) {
            // Each key and value is reproduced rather than shared, so a copied pair does not share
            // mutable entries with the source, though objects whose reproducedObject() returns
            // this stay shared.
            NameObj dstKey = (NameObj)(srcPairData[i].getKey().reproducedObject());
            PdfBasicObject dstValue = (PdfBasicObject)srcPairData[i].getValue().reproducedObject();
            
            ret.addPair(new PairData(dstKey, dstValue));
        }

        return ret;
    }

}
