/*
 * Hands out IndirectObj instances, reusing an earlier one whose reference text is equal, so each
 * distinct reference is one shared instance per factory. Both creation methods build a candidate
 * and pass it to createIndirectObjIfNessesary. That method scans the instances already handed out.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * IndirectObjインスタンス生成
 */
public class IndirectObjFactory {

    private PdfStructure pdfStructure;
    
    /**
     * Every instance returned so far, in registration order; entries are only added, never
     * removed.
     */
    private List useIndirectObjList;
    
    /**
     * コンストラクタ
     * 
     * @param pdfStructure PDFファイル構造情報
     * @exception NullPointerException pdfStructureがnullの場合
     */
    public IndirectObjFactory(PdfStructure pdfStructure) {
        if (pdfStructure == null) {
            throw new NullPointerException();
        }
        
        this.pdfStructure = pdfStructure;
        
        this.useIndirectObjList = new Vector();
    }
    
    /**
     * 間接オブジェクト生成する
     * 
     * @param pdfObj PdfObj間接参照したいPdfObj
     * @return 指定間接オブジェクトのIndirectObj
     * @exception NullPointerException pdfObjがnullの場合
     */
    public IndirectObj createIndirectObj(PdfObject pdfObj) {
        if (pdfObj == null) {
            throw new NullPointerException();
        }
        
        // 同じ参照先の間接オブジェクトを重複させない。
        return this.createIndirectObjIfNessesary(new IndirectObj(pdfObj));
    }
    
    /**
     * 間接オブジェクト生成する
     * 
     * @param indirectStr 文字列
     * @return 指定間接オブジェクトのIndirectObj
     * @exception NullPointerException indirectStrがnullの場合
     */
    public IndirectObj createIndirectObj(String indirectStr) {
        if (indirectStr == null) {
            throw new NullPointerException();
        }

        // 同じ参照先の間接オブジェクトを重複させない。
        return this.createIndirectObjIfNessesary(new IndirectObj(indirectStr));
    }
    
    /** 
     * 同じものが生成済みの場合は既存の物を、そうでなければ指定の物を登録してかえす。
     * 
     * @param indirectObj indirectObj
     * @return 既存の生成ずみの物、または指定の物
     */
    public IndirectObj createIndirectObjIfNessesary(IndirectObj indirectObj) {
        
        // Linear scan using IndirectObj.equals, so lookup cost grows with the number of distinct
        // references. The first registered equal instance is returned and the candidate is
        // discarded.
        Iterator itr = this.useIndirectObjList.iterator();
        while (itr.hasNext()) {
            IndirectObj equalsObj = (IndirectObj) itr.next();
            if (equalsObj.equals(indirectObj)) {
                return equalsObj;
            }
        }
        
        // A new reference is registered before it is returned, so a later request with the same
        // text gets this very instance.
        this.useIndirectObjList.add(indirectObj);
        
        return indirectObj;
    }

}
