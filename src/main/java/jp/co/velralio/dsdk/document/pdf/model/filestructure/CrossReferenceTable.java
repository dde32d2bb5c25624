/*
 * Keeps the cross-reference entries of one PDF revision and turns them into output bytes.
 * Construction and clear() both seed the list with free object 0 (generation 0xFFFF, offset 0).
 * getBytesIterator first sorts entries by object number and chains the free entries, then returns
 * bytes that record the pdfStructure's current offset as this table's start and emit the entries
 * through CrossReferenceBytesItr. clear() moves the recorded offset into prevCrossReferenceOffset,
 * which FileTrailer reads to write a Prev entry.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.CrossReferenceBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class CrossReferenceTable implements BytesAggregate, XmlOutputable
{
    private PdfStructure pdfStructure;

    /**
     * Holds CrossReferenceInfo objects in insertion order until sortTable reorders them by object
     * number.
     */
    private List crossReferenceInfoList;

    /**
     * Stays -1 until the offset action built in getBytesIterator runs; FileTrailer writes this
     * value after startxref.
     */
    private long crossReferenceOffset = -1;

    /**
     * Stays -1 until clear() is called; FileTrailer adds Prev only when this is above 0.
     */
    private long prevCrossReferenceOffset = -1;

    /**
     * Fixed widths of the offset and generation fields in an entry line, filled with leading zeros
     * by getPackedStr.
     */
    public static final int CROSSREFERENCE_OFFSETNUMBER_DIGIT = 10;

    public static final int CROSSREFERENCE_GENERATENUMBER_DIGIT = 5;

    public CrossReferenceTable( PdfStructure pdfStructure )
    {
        if( pdfStructure == null )
        {
            throw new NullPointerException();
        }

        this.pdfStructure = pdfStructure;

        crossReferenceInfoList = new Vector();

        // Object 0 heads the free list: not in use, generation 0xFFFF, offset 0;
        // resetFreeObjOffset needs at least one free entry, and this one provides it.
        CrossReferenceInfo first = new CrossReferenceInfo();

        // 첫번째 객체 정보 생성
        first.setIsUse( false );
        first.setGenerationId( 0xFFFF );
        first.setObjId( 0 );
        first.setOffset( 0 );
        addCrossReferenceInfo( first );
    }

    public BytesIterator getBytesIterator()
    {
        RPDF_LOG.println( "CrossReferenceTable getBytesIterator()" );

        // Sorting must come before resetFreeObjOffset, because the free chain links each free
        // entry to the next free one in object-number order.
        sortTable();
        resetFreeObjOffset();

        ConcatBytesItr itr = new ConcatBytesItr();

        // The offset is read from pdfStructure inside doAction rather than here, so it is the
        // position reached when the action runs; the action itself yields no bytes.
        LazyAction offsetSettingAction = createOffsetSettingLazyAction();
        itr.add( new LazyActionNullBytesItr( offsetSettingAction ) );

        // Also deferred, so the entry list is read in its sorted and relinked state when the
        // action runs.
        itr.add( new LazyActionBytesItr( createCrossReferenceBytesItrAction() ) );

        return itr;
    }

    private void sortTable()
    {
        // ID 순서대로 정렬.
        Collections.sort( crossReferenceInfoList, new Comparator()
        {
            public int compare( Object obj1, Object obj2 )
            {
                CrossReferenceInfo end1 = (CrossReferenceInfo)obj1;
                CrossReferenceInfo end2 = (CrossReferenceInfo)obj2;

                // Ascending by object number; Collections.sort is stable, so entries with equal
                // ids keep their insertion order.
                return end1.getObjId() - end2.getObjId();
            }
        } );
    }

    /**
     * Builds the free list in place: each free entry's offset becomes the object number of the
     * next free entry, and the last one gets 0. Every free entry except object 0 also has its
     * generation raised by one. Example with free objects 0, 3 and 7: 0 gets offset 3, 3 gets
     * offset 7 and generation +1, 7 gets offset 0 and generation +1. Throws NullPointerException
     * if no entry is free.
     */
    private void resetFreeObjOffset()
    {
        CrossReferenceInfo tmpObj = null;

        for( int index = 0; index < getCrossReferenceListSize(); index++ )
        {
            CrossReferenceInfo obj = (CrossReferenceInfo) crossReferenceInfoList.get(index);

            if( obj.isUse() == false )
            {
                // 처음에는 tmpObj에 저장해 놓고 다음으로
                if( tmpObj == null )
                {
                    tmpObj = obj;
                    continue;
                }

                // The previous free entry now points at this entry's object number.
                tmpObj.setOffset( obj.getObjId() );

                // 무조건 첫번째 객체만 generationId가 0xFFFF여야 한다.
                if( tmpObj.getObjId() != 0 )
                    tmpObj.setGenerationId( tmpObj.getGenerationId() + 1 );

                // 다음으로
                tmpObj = obj;
            }

        }

        // 마지막 Free 객체는 NULL을 가리킨다.
        tmpObj.setOffset( 0 );

        // Object 0 keeps generation 0xFFFF; only later free entries are raised.
        if( tmpObj.getObjId() != 0 )
            tmpObj.setGenerationId( tmpObj.getGenerationId() + 1 );
    }

    private LazyAction createOffsetSettingLazyAction()
    {
        return new LazyAction()
        {
            public BytesIterator doAction()
            {
                setCrossReferenceOffset( pdfStructure.getCurrentOffset() );
                return null;
            }
        };
    }

    private LazyAction createCrossReferenceBytesItrAction()
    {
        return new LazyAction()
        {
            public BytesIterator doAction()
            {
                return new CrossReferenceBytesItr( crossReferenceInfoList );
            }
        };
    }

    /**
     * Wraps the whole text from tmpLines in a single StringBytesItr.
     */
    private BytesIterator createCrossReferenceBytesItr()
    {
        ConcatBytesItr crossreference = new ConcatBytesItr();

        StringBuffer tmpStr = tmpLines();
        StringBytesItr lines = new StringBytesItr( tmpStr.toString() );

        crossreference.add( lines );

        return crossreference;
    }

    /**
     * Produces the xref section as text: "xref", then one subsection per run of consecutive object
     * numbers, each headed by "first count" and followed by one 20-byte line per entry. Example
     * with sorted ids 0, 1, 2, 5: header "0 3" and three entry lines, then "5 1" and one line. The
     * list must already be sorted for runs to be found.
     */
    private StringBuffer tmpLines()
    {
        StringBuffer xrefBuffer = new StringBuffer();

        xrefBuffer.append( "xref\r\n" );

        CrossReferenceInfo crossInfo;

        String offset;
        String generationId;

        StringBuffer subSectionHeader = new StringBuffer();
        StringBuffer subSection = new StringBuffer();

        int lastObjId = -1;
        int count = 0;

        int objId = 0;

        for( int i = 0; i < getCrossReferenceListSize(); i++ )
        {
            // 테이블을 하나씩 꺼낸다.
            crossInfo = (CrossReferenceInfo) crossReferenceInfoList.get( i );

            // offset을 문자열로
            offset = Long.toString( crossInfo.getOffset() );

            // GenerateId를 문자열로
            generationId = Integer.toString( crossInfo.getGenerationId() );

            // Sub Section Header 생성
            objId = crossInfo.getObjId();

            // 맨처음엔 Header를 생성
            if( lastObjId == -1 )
            {
                // The first entry only opens a header; its count is appended when the run ends.
                subSectionHeader.append( objId );
                subSectionHeader.append( " " );
            }
            else
            {
                // 만약 연속된 오퍼젝트가 아니라면 Sub Section을 만들어야 한다.
                if( objId != ( lastObjId + 1 ) )
                {
                    if( lastObjId != -1 )
                    {
                        // 연속된 오퍼젝트 개수체크했던것 버퍼에 넣음
                        subSectionHeader.append( count );
                        subSectionHeader.append( "\r\n" );

                        xrefBuffer.append( subSectionHeader.toString() );
                        // 서브섹션 출력
                        xrefBuffer.append( subSection.toString() );

                        // 서브섹션 Header 초기화
                        subSectionHeader.delete( 0, subSectionHeader.length() );

                        // 서브섹션 초기화
                        subSection.delete( 0, subSection.length() );
                    }

                    // Sub Section Header 생성
                    subSectionHeader.append( objId );
                    subSectionHeader.append( " " );

                    // 오퍼젝트 개수 체크 초기화
                    count = 0;
                }
            }

            // Entry line, e.g. offset 1234, generation 0, in use gives "0000001234 00000 n"
            // followed by CRLF.
            subSection.append( getPackedStr( offset, CROSSREFERENCE_OFFSETNUMBER_DIGIT ) );
            subSection.append( " " );
            subSection.append( getPackedStr( generationId, CROSSREFERENCE_GENERATENUMBER_DIGIT ) );
            subSection.append( " " );
            subSection.append( ( ( crossInfo.isUse() ) ? "n" : "f" ) );
            subSection.append( "\r\n" );

            lastObjId = objId;
            count++;
        }

        // Flushes the last run, which the loop never closes; with an empty list this writes a
        // header of just "0" and CRLF.
        subSectionHeader.append( count );
        subSectionHeader.append( "\r\n" );
        xrefBuffer.append( subSectionHeader.toString() );
        xrefBuffer.append( subSection.toString() );

        subSectionHeader.delete( 0, subSectionHeader.length() );
        subSection.delete( 0, subSection.length() );

        return xrefBuffer;
    }

    public void clear()
    {
        crossReferenceInfoList.clear();

        // The list is emptied first, so reinit restores object 0 and rolls the offset.
        reinit();
    }

    private void reinit()
    {
        CrossReferenceInfo firstCross = new CrossReferenceInfo();

        // 첫번째 객체 정보 생성
        firstCross.setIsUse( false );
        firstCross.setGenerationId( 0xFFFF );
        firstCross.setObjId( 0 );
        firstCross.setOffset( 0L );

        addCrossReferenceInfo( firstCross );

        // The offset of the table just written becomes the previous one, so the next trailer can
        // point back to it with Prev.
        prevCrossReferenceOffset = crossReferenceOffset;
    }

    public void addCrossReferenceInfo( CrossReferenceInfo crossInfo )
    {
        if( crossInfo == null )
        {
            throw new NullPointerException();
        }

        crossReferenceInfoList.add( crossInfo );
    }

    /**
     * Index is a list position, not an object number; positions follow object order only after
     * sortTable has run.
     */
    public CrossReferenceInfo getCrossReferenceInfo( int index )
    {
        if( index < 0 || index >= crossReferenceInfoList.size() )
        {
            throw new IndexOutOfBoundsException();
        }

        return (CrossReferenceInfo) crossReferenceInfoList.get( index );
    }

    public int getCrossReferenceListSize()
    {
        return crossReferenceInfoList.size();
    }

    public void setCrossReferenceOffset( long crossReferenceOffset )
    {
        this.crossReferenceOffset = crossReferenceOffset;
    }

    public long getCrossReferenceOffset()
    {
        return crossReferenceOffset;
    }

    long getPrevCrossReferenceOffset()
    {
        return prevCrossReferenceOffset;
    }

    /**
     * Left-pads baseStr with '0' up to digit characters, e.g. ("1234", 10) gives "0000001234". A
     * string already at least digit long is returned unchanged, not cut; a null baseStr throws
     * NullPointerException.
     */
    public static String getPackedStr( String baseStr, int digit )
    {
        StringBuffer retStr = new StringBuffer();
        int packDigit = 0;

        {
            // 필요한 자릿수의 개수를 구한다.
            packDigit = digit - baseStr.length();

            // N개 만큼 앞에 0을 붙인다.
            for( int i = 0; i < packDigit; i++ )
            {
                retStr.append( '0' );
            }
        }

        retStr.append( baseStr );

        return retStr.toString();
    }

    // Debug용
    public String toString()
    {
        // Each entry's own string is joined with no separator between entries.
        StringBuffer returnStr = new StringBuffer();

        Iterator crossRefIter = crossReferenceInfoList.iterator();

        CrossReferenceInfo crossRefObj = null;

        while( crossRefIter.hasNext() )
        {
            crossRefObj = (CrossReferenceInfo) crossRefIter.next();
            returnStr.append( crossRefObj );
        }

        return returnStr.toString();
    }

    public void outputXmlFormat( PrintStream ps, Stack objList )
    {
        // Writes only an empty element; no entries are listed.
        ps.println( "<CrossReference/>" );
    }
}
