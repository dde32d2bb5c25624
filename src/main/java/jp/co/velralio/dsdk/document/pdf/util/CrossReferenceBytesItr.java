/*
 * Streams a PDF cross-reference table one line per element: first the xref keyword, then, for each
 * run of consecutive object numbers in the list, a header of first number and count followed by
 * one entry line per object. calcNextElement drives the sequence through getNextLine, and the
 * fields isFirst, targetObj and curListSize carry the position between calls. Runs are found only
 * by comparing each id with the previous one plus one, so the list must already be in table order.
 * When targetObj passes the end no buffer is set and the base iterator ends itself.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;
import java.util.List;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceInfo;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceTable;

/**
 * クロスリファレンステーブル本体を表すIteratorです。
 *
 */
public class CrossReferenceBytesItr extends AbstractBytesIterator {

    /** 設定 クロスリファレンステーブル */
    private List cachedCrossReferenceInfoList;

    /** 先頭行を未取得かどうか */
    private boolean isFirst = true; 
    
    /**
     * Zero in curListSize means no subsection is open, so the next line produced must be a
     * subsection header.
     */
    private static int INITIAL_STATE_NUM = 0;
    /** 取得対象のCrossReferenceInfoIndex */
    private int targetObj = 0;
    /** subsectionの残りの長さ */
    private int curListSize = INITIAL_STATE_NUM;
    /** subsection内で一つ前に呼ばれたオブジェクト番号 */
    private int prevObjNumTmp = INITIAL_STATE_NUM;

    /**
     * コンストラクタです。
     * @param cachedCrossReferenceInfoList クロスリファレンステーブル
     */
    public CrossReferenceBytesItr(List cachedCrossReferenceInfoList) {
        this.cachedCrossReferenceInfoList = cachedCrossReferenceInfoList;
    }

    /**
     * calcNextElementが呼び出される度にクロスリファレンステーブル本体のデータを一行ずつ設定します。<br>
     */
    protected void calcNextElement() 
        throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        // The keyword line is produced exactly once, even for an empty list; with no entries the
        // next call sets nothing and iteration stops after this single line.
        if (isFirst) {
            isFirst = false;
            // String.getBytes() with no argument uses the platform default charset; the lines hold
            // only digits, spaces, letters and CRLF.
            super.setBytesBuf(getFirstLine().getBytes());
        } else {
            if (hasMoreLines()) {
                super.setBytesBuf(getNextLine().getBytes());
            }
        }
    }
    
    /**
     * クロスリファレンステーブルの先頭行を返します。
     * @return 先頭行を示す文字列
     */
    private String getFirstLine() {
        return "xref\r\n";
    }
    
    private String getNextLine() {
        
        // The header branch reads info without consuming it, so the same object is read again for
        // its entry line on the next call.
        CrossReferenceInfo info = (CrossReferenceInfo) cachedCrossReferenceInfoList.get(targetObj);
        // For object ids 0, 1, 2, 5, 6 successive calls yield "0 3", three entry lines, "5 2",
        // then two entry lines.
        if(curListSize == INITIAL_STATE_NUM) {
            // subsectionの先頭では、先頭オブジェクト番号と件数の行を返す
        	curListSize = searchSubSectionCount();
            
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(info.getObjId());
            strBuf.append(" ");
            strBuf.append(curListSize);
            strBuf.append("\r\n");
            
            return strBuf.toString();
        } else {
                StringBuffer strBuf = new StringBuffer();
                // Offset and generation go through getPackedStr with widths 10 and 5 to form the
                // entry's two numeric fields.
                strBuf.append(CrossReferenceTable.getPackedStr(Long.toString(info.getOffset()), 10));
                strBuf.append(" ");
                strBuf.append(CrossReferenceTable.getPackedStr(Integer.toString(info.getGenerationId()), 5));
                strBuf.append(" ");
                strBuf.append((info.isUse() == true) ? "n" : "f");
                strBuf.append("\r\n");
                
                // Advancing both counters together makes curListSize reach zero exactly when the
                // run ends, which makes the following call emit the next header.
                targetObj++;                
                curListSize--;
                
                return strBuf.toString();
        }
    }
    
    /**
     * subsectionの長さを取得します。
     * @return 実際にsubsectionの長さ
     */
    private int searchSubSectionCount() {
        // A tmp of -1 marks that no id has been seen yet, so the first object always counts toward
        // the run.
        int tmp = -1;
        int count = 0;
        int tmpTarget = targetObj;
        
        // The do-while reads at least one element, so it relies on targetObj being inside the
        // list, which hasMoreLines checks before getNextLine runs.
        do {
            // クロスリファレンステーブル内のオブジェクトを順に取得し
            CrossReferenceInfo info = (CrossReferenceInfo) cachedCrossReferenceInfoList.
                get(tmpTarget);
            // オブジェクト番号を取得します。
            int intObjNum = info.getObjId();
            
            // Example: starting at index 0 with ids 5, 6, 8, ids 5 and 6 are counted, 8 breaks the
            // run and 2 is returned.
            if (tmp == -1 || (intObjNum == tmp + 1)) {
                // 最初のobjまたは連続番号であれば処理をつづける
                tmp = intObjNum;
                count++;
                tmpTarget++;
            } else {
                break;
            }
        } while (tmpTarget < getCrossReferenceListSize());
        
        return count;
    }
    
    /**
     * Builds the whole body as one string, keeping each subsection's header in innerBufferY and
     * its entries in innerBufferX until a gap in numbering flushes both; it writes curListSize and
     * prevObjNumTmp, fields that getNextLine's state also depends on.
     */
    private String tmpLines() {
        
        StringBuffer strBuffer    = new StringBuffer();
        StringBuffer innerBufferY = new StringBuffer();
        StringBuffer innerBufferX = new StringBuffer();
        
        // クロスリファレンステーブルの件数分ループします。
        for (int i = 0; i < getCrossReferenceListSize(); i++) {
            // クロスリファレンステーブルよりオブジェクト情報を取得します。
            CrossReferenceInfo info = (CrossReferenceInfo) cachedCrossReferenceInfoList.get(i);
            
            String strOffset = Long.toString(info.getOffset());
            String strGenId = Integer.toString(info.getGenerationId());
            int objNum = info.getObjId();
            
            if ((prevObjNumTmp == -1) || (objNum != prevObjNumTmp + 1)) {
                // 番号が連続していなければ新しいサブセクションを開始する
                if (prevObjNumTmp != -1) {
                    // 前サブセクションの見出し行を完成させる
                    innerBufferY.append(curListSize);
                    innerBufferY.append("\r\n");
                    // innerBufferからバイト配列に格納
                    strBuffer.append(innerBufferY.toString());
                    strBuffer.append(innerBufferX.toString());
                    // innerBufferを初期化
                    innerBufferY.delete(0, innerBufferY.length());
                    innerBufferX.delete(0, innerBufferX.length());
                }
                
                innerBufferY.append(objNum);
                innerBufferY.append(" ");
                curListSize = 0;
            } 
            
            innerBufferX.append(CrossReferenceTable.getPackedStr(strOffset, 10));
            innerBufferX.append(" ");
            innerBufferX.append(CrossReferenceTable.getPackedStr(strGenId, 5));
            innerBufferX.append(" ");
            innerBufferX.append((info.isUse() == true) ? "n" : "f");
            innerBufferX.append("\r\n");
            
            // サブセクション終了を判定するためここで番号を保持します
            prevObjNumTmp = objNum;
            curListSize++;
        }
        
        // The last subsection has no gap after it, so its count and entries are flushed once the
        // loop finishes.
        innerBufferY.append(curListSize);
        innerBufferY.append("\r\n");
        // innerBufferからバイト配列に格納
        strBuffer.append(innerBufferY.toString());
        strBuffer.append(innerBufferX.toString());
        // innerBufferを初期化
        innerBufferY.delete(0, innerBufferY.length());
        innerBufferX.delete(0, innerBufferX.length());
        
        return strBuffer.toString();
    }
    
    private String nextOffsetLine() {
        StringBuffer strBuf = new StringBuffer();

        
        return null;
    }
    
    /**
     * クロスリファレンステーブル本体の次データがあるかをチェックします。
     * @return true:次データあり false:次データなし
     */
    private boolean hasMoreLines() {
        // targetObj counts entry lines already emitted, so reaching the list size means the final
        // entry is out.
        if (targetObj < getCrossReferenceListSize()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * cachedCrossReferenceInfoListのサイズを取得します。
     * @return オブジェクト数
     */
    private int getCrossReferenceListSize() {
        return cachedCrossReferenceInfoList.size();
    }

}
