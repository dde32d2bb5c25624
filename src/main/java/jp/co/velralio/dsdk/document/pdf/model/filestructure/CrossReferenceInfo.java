/*
 * Holds one cross-reference entry (object number, generation number, byte offset and an in-use
 * flag) that CrossReferenceTable sorts, links into a free list and writes out.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

public class CrossReferenceInfo
{
    /**
     * Defaults to true, so entries made with the public constructor are in-use entries unless
     * setIsUse(false) is called later.
     */
    private boolean isUse = true;

    private int objId;

    private int generationId;

    private long offset;

    /**
     * Package-private, like the id, generation and offset setters, so only code in this package
     * builds an entry field by field, as the table does for its free object 0.
     */
    CrossReferenceInfo()
    {

    }

    public CrossReferenceInfo( int objId, int generationId, long offset )
    {
        this.objId = objId;
        this.generationId = generationId;
        this.offset = offset;
    }

    public void setIsUse( boolean isUse )
    {
        this.isUse = isUse;
    }

    public boolean isUse()
    {
        return isUse;
    }

    public int getGenerationId()
    {
        return generationId;
    }

    void setGenerationId( int generationId )
    {
        this.generationId = generationId;
    }

    public int getObjId()
    {
        return objId;
    }

    void setObjId( int objId )
    {
        this.objId = objId;
    }

    public long getOffset()
    {
        return offset;
    }

    void setOffset( long offset )
    {
        this.offset = offset;
    }

    /**
     * Debug text only, in "objectId : n generationId : n offset : n" form, not the cross-reference
     * line format.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "objectId : " );
        sb.append( objId );
        sb.append( " generationId : " );
        sb.append( generationId );
        sb.append( " offset : " );
        sb.append( offset );

        return sb.toString();
    }

}
