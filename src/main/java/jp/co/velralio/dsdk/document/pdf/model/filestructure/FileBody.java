/*
 * Holds the body's catalog, metadata stream and ICC profile, each set through a setter that
 * rejects null, and writes the body as XML debug output. outputXmlFormat prints the catalog and
 * then every object queued on the shared objList.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ICCProfileStreamObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.MetadataObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

public class FileBody implements BytesAggregate, XmlOutputable
{
    /**
     * Must be set before outputXmlFormat, which calls it without a null check.
     */
    private Catalog catalog;

    private MetadataObject metadata;

    private ICCProfileStreamObject iccProfile;

    public FileBody()
    {

    }

    public MetadataObject getMetadataObject()
    {
        return metadata;
    }

    public void setMetadataObject( MetadataObject metadata )
    {
        if( metadata == null )
        {
            throw new NullPointerException();
        }
        else
        {
            this.metadata = metadata;
        }
    }

    public ICCProfileStreamObject getICCProfileStreamObject()
    {
        return iccProfile;
    }

    public void setICCProfileStreamObject( ICCProfileStreamObject profile )
    {
        if( profile == null )
        {
            throw new NullPointerException();
        }
        else
        {
            this.iccProfile = profile;
        }
    }

    public Catalog getCatalog()
    {
        return catalog;
    }

    public void setCatalog( Catalog catalogObj )
    {
        if( catalogObj == null )
        {
            throw new NullPointerException();
        }
        else
        {
            catalog = catalogObj;
        }
    }

    public BytesIterator getBytesIterator() throws IOException, ImageProcessingException, RpdfException
    {
        RPDF_LOG.println( "FileBody getBytesIterator()" );

        return null;
    }

    /**
     * xml파일로 저장한다.
     * 
     * @param ps 파일에 Debug 메세지를 출력할 PrintStream
     */
    public void outputXmlFormat( PrintStream ps, Stack objList )
    {
        ps.println( "<Body>" );
        // The catalog is printed first; its output may queue further objects on objList.
        catalog.outputXmlFormat( ps, objList );

        // remove(0) takes the oldest element, so although objList is a Stack it is drained
        // first-in first-out; objects queued while printing are picked up by this same loop until
        // the list is empty.
        while( objList.empty() == false )
        {
            XmlOutputable obj = (XmlOutputable) objList.remove( 0 );
            obj.outputXmlFormat( ps, objList );
        }
        ps.println( "</Body>" );
    }
}
