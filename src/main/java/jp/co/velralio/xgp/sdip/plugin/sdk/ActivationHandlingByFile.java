/*
 * Decides whether a feature name and version pair is activated by reading an XML status file at
 * PluginSync/activation-status.xml under the directory named by the "xgp.installPath" system
 * property. isActivated builds that path and calls loadComponents when the file's modification
 * time or length differs from the stored values. It empties the list when the file is missing,
 * then tests membership. loadComponents uses parseFile and getElementText to turn each Component
 * element into one name-plus-version string.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アクティベーションの状態を返すクラス。<br>
 * 本クラスでは、アクティベーション情報ファイルを解析して、<br>
 * 該当カテゴリのアクティベート情報を取得するクラス。<br>
 * 
 */
public class ActivationHandlingByFile implements ActivationHandler
{
    /**
     * Holds name-plus-version strings such as "Scan1.0"; replaced on reload and emptied when the
     * status file is absent.
     */
    private List activatedComponents = null;

    /**
     * Compared with the file's lastModified value, together with lastLoadedSize against its
     * length, to decide whether to reload; both start at 0.
     */
    private long lastLoadedStamp;

    private long lastLoadedSize;

    /** コンストラクタ。 */
    public ActivationHandlingByFile() {
        super();
        activatedComponents = new ArrayList();
        lastLoadedStamp = 0;
        lastLoadedSize = 0;
    }

    /*
     * 該当カテゴリのアクティベーション状態を返す。<br>
     */
	public boolean isActivated(final String name, final String version)
	{
        // The property must be set, since a null path makes the StringBuffer constructor throw
        // NullPointerException.
        String xgpPath = System.getProperty( "xgp.installPath" );
        StringBuffer fullPath = new StringBuffer( xgpPath );
        // Adds a separator only when missing, so "/opt/xgp" and "/opt/xgp/" both give
        // "/opt/xgp/PluginSync/activation-status.xml".
        if (!xgpPath.endsWith( "/" )) {
            fullPath.append( "/" );
        }
        fullPath.append( "PluginSync/activation-status.xml" );

        File file = new File( fullPath.toString() );
        if (file.exists()) {
            long timeStamp = file.lastModified();
            long size = file.length();
            if (timeStamp != lastLoadedStamp || size != lastLoadedSize) {
                activatedComponents = loadComponents( fullPath.toString() );
            }
        }
        else {
            activatedComponents.clear();
        }
        // Keys have no separator, so name "Scan" with version "1.0" matches the stored "Scan1.0";
        // a null version is appended as "null".
        if (activatedComponents
                .contains( new StringBuffer().append( name ).append( version )
                        .toString() )) {
            return true;
        }
        return false;
    }

	private List loadComponents(String xmlFilePath)
	{
		List featureNames = new ArrayList();
		Document doc = null;
		try
		{
			doc = parseFile( xmlFilePath );
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			// A read or parse failure yields an empty list, so every query then reports false.
			return featureNames;
		}
		Node root = doc.getRootElement();

		int count = root.getChildCount();
		if (count < 1)
		{

			return featureNames;
		}

		count = root.getChildCount();
		for (int i = 0; i < count; i++)
		{
			String featureName = null;
			String version = null;
			// Text and whitespace nodes and non-Component elements are skipped.
			if (root.getType( i ) != Node.ELEMENT)
			{

				continue;
			}
			Element component = root.getElement( i );
			if (!component.getName().equals( "Component" ))
			{

				continue;
			}

			int internalCount = component.getChildCount();
			for (int j = 0; j < internalCount; j++)
			{
				if (component.getType( j ) != Node.ELEMENT)
				{

					continue;
				}
				Element elem = component.getElement( j );
				// If a tag repeats, the last occurrence wins.
				if (elem.getName().equals( "FeatureName" ))
				{
					featureName = getElementText( elem );
				}
				else if (elem.getName().equals( "Version" ))
				{
					version = getElementText( elem );
				}
			}

			// Components without FeatureName are dropped; a missing Version is stored as the text
			// "null".
			if (featureName != null)
			{
				featureNames.add( new StringBuffer().append( featureName )
						.append( version ).toString() );
			}
		}

		return featureNames;
	}

	private static String getElementText(Element element)
	{
		String elementText = null;

		// Keeps the last text child; returns null when the element has none.
		for (int i = 0, cnt = element.getChildCount(); i < cnt; i++)
		{
			if (element.getType( i ) == Node.TEXT)
			{
				elementText = element.getText( i );
			}
		}

		return elementText;
	}

	private static Document parseFile(final String xmlFilePath)
			throws IOException
	{
		Document document = null;

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( xmlFilePath );
		}
		catch (FileNotFoundException e)
		{
			throw new IOException();
		}
		InputStreamReader isReader = null;
		try
		{
			isReader = new InputStreamReader( fis, "UTF-8" );
		}
		catch (UnsupportedEncodingException e)
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}

			throw new IOException();
		}
		KXmlParser kx = new KXmlParser();
		try
		{
			kx.setInput( isReader );
		}
		catch (XmlPullParserException e)
		{
			if (isReader != null)
			{
				try
				{
					isReader.close();
				}
				catch (IOException ex)
				{
					e.printStackTrace();
				}
			}
			throw new IOException();
		}
		document = new Document();
		try
		{
			document.parse( kx );
		}
		catch (IOException e)
		{
			throw new IOException();
		}
		catch (XmlPullParserException e)
		{
			throw new IOException();
		}
		finally
		{
			// Closing the reader also closes the underlying FileInputStream, on both success and
			// failure.
			if (isReader != null)
			{
				try
				{
					isReader.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return document;
	}

}
