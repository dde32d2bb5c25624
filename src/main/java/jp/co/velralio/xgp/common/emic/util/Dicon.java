/*
 * Reads a DICON XML file with the kXML pull parser and turns each component element inside
 * components into a Component entry. load parses its own file first, collecting include paths.
 * After closing the file it loads each include relative to this file's directory, filling the same
 * three caller-owned collections. A named component already in classNames is skipped, so earlier
 * definitions, including those of the including file, take priority. conout prints diagnostics
 * when forced or when the EMICDEBUG system property is set.
 */
package jp.co.velralio.xgp.common.emic.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Dicon
{
    private File file;
    /**
     * Set in the static block at the end. Any value of EMICDEBUG, even an empty one, turns debug
     * output on.
     */
    private static final boolean debugEnabled;

    public Dicon(File file)
    { this.file = file; }

    /**
     * 先頭のDICONファイルを読み込みます ここで、他のDICONファイル読み込みも行います。
     */
    public void load(Map classNames, List names, Map components)
       throws IOException
    {

        // Include paths are only collected during parsing. Those files are loaded after this file
        // is closed, so this file's components are registered first.
        ArrayList includePathList = new ArrayList();
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 4*1024);

            XmlPullParser parser = new KXmlParser();
            parser.setInput(br);

            String nextText = null;
            boolean componentsMode = false;
            for(int type=parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type=parser.next())
            {
                switch(type)
                {
                    default:
                        break;

                    case XmlPullParser.START_TAG: 
                    {
                        String tag = parser.getName();
                        if(tag.equalsIgnoreCase("include"))
                        {
                            includePathList.add(parser.getAttributeValue(null, "path"));
                        }
                        else if(tag.equalsIgnoreCase("components"))
                        {
                            componentsMode = true;
                        }
                        else if(componentsMode && tag.equalsIgnoreCase("component"))
                        {
                            // component elements count only inside components. Nested component
                            // elements are handled recursively by parseComponent.
                            parseComponent(parser, classNames, names, components);
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: 
                    {
                        String tag = parser.getName();
                        if( tag.equalsIgnoreCase("components") )
                        {
                            componentsMode = false;
                        }
                        break;
                    }

                }

            }
        }catch(XmlPullParserException e) {
            // Parse errors are rethrown as an IOException without a message or cause.
            throw new IOException();
        } finally {
           if(null != br) try { br.close(); } catch(Exception ex) {}
        }

        for(int i=0; i<includePathList.size(); i++)
        {
            String path = (String)includePathList.get(i);
            // Paths are resolved against the including file's directory. Each include may include
            // further files in turn.
            File includeFile = new File(file.getParentFile(), path);
            Dicon dicon = new Dicon(includeFile);
            dicon.load(classNames, names, components);
        }

    }

    /**
     * Called with the parser on a component start tag, and returns after its matching end tag.
     * Text inside a child element accumulates in value. On the child's end tag, value is stored as
     * an arg, as a property (its name taken from fieldNames), or as an inline initMethod. A nested
     * component is registered on its own, and its name becomes the value of the enclosing element.
     * For example, a property x wrapping a component y sets x to "y".
     */
    private void parseComponent(XmlPullParser parser, Map classNames, List names, Map components)
        throws IOException, XmlPullParserException
    {

        String name = parser.getAttributeValue(null, "name");
        String className = parser.getAttributeValue(null, "class");

        conout(false, "Reading component: ", name, "");

        int type = parser.next();
        // A redefined name is skipped by reading events up to the next component end tag. Reaching
        // the end of the document first throws.
        if( null != name && null != classNames.get(name) )
        {

            conout(false, "Skip component: ", name, "");

            while(true)
            {
                if(type == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("component"))
                {
                    break;
                }
                if(type == XmlPullParser.END_DOCUMENT)
                {
                    throw new XmlPullParserException("illegal component definition.");
                }
                type = parser.next();
            }
            return;        // exit
        }
        List args = new ArrayList();
        List properties = new ArrayList();
        List propertiyValues = new ArrayList();
        List initMethodNames = new ArrayList();
        List initMethodArgs = new ArrayList();
        String methodName = null;
        String value = "";
        String subComponentName = null;
        // Seeded with the component's name, so the pop at the component's own end tag always has
        // an entry.
        Stack fieldNames = new Stack();
        fieldNames.push(name);

        while(true)
        {

            if( type == XmlPullParser.START_TAG )
            {
                String tag = parser.getName();
                fieldNames.push(methodName = parser.getAttributeValue(null, "name"));
                value = "";
                if(tag.equalsIgnoreCase("initMethod"))
                {
                    if(null != methodName)
                    {
                        initMethodNames.add(methodName);
                        conout("  initMethod: ", methodName, "");
                        // A named initMethod is read completely by parseInitArgs, including its
                        // end tag.
                        String[] methodArgs = parseInitArgs(parser);
                        initMethodArgs.add(methodArgs);
                    }
                }
                else if(tag.equalsIgnoreCase("component"))
                {
                    subComponentName = methodName;
                    parseComponent(parser, classNames, names, components);
                    fieldNames.pop();
                    conout("---- end sub-component ----", null, null);
                }
            }
            else if( type == XmlPullParser.END_TAG )
            {
                String tag = parser.getName();
                String fieldName = (String)fieldNames.pop();
                if( null != subComponentName)
                {
                    value = subComponentName.trim();
                    subComponentName = null;
                }
                if( tag.equalsIgnoreCase("component") )
                {
                    break;
                }
                if( tag.equalsIgnoreCase("arg") )
                {
                    args.add(value);
                    conout("  arg: ", value, "");
                }
                else if( tag.equalsIgnoreCase("property") )
                {
                    properties.add(fieldName);
                    propertiyValues.add(value);
                    conout("  property: ", fieldName, " = "+value);
                }
                else if( tag.equalsIgnoreCase("initMethod") )
                {
                    initMethodNames.add(value);
                    initMethodArgs.add(null);
                    conout("  initMethod: ", value, "");
                }
            }
            else if( type == XmlPullParser.TEXT )
            {
                // Text chunks are trimmed and joined without separators, so " a " inside an arg
                // yields "a".
                value += parser.getText().trim();
            }

            type = parser.next();
            if( type == XmlPullParser.END_DOCUMENT )
            {
                break;
            }

        }

        // Registration happens only after the whole element is read. Nested components therefore
        // appear in names before their parent, which sets the order of the load passes.
        classNames.put(name, className);
        // A component without a name is keyed by its class name, in components and in names.
        String keyName = null == name ? className : name;
        components.put(keyName, new Component(name, className,
                                              args, properties, propertiyValues,
                                              initMethodNames, initMethodArgs));
        names.add(keyName);

    }

    /**
     * initMethodを正しくパースします
     */
    private static String[] parseInitArgs(XmlPullParser parser)
        throws IOException, XmlPullParserException
    {

        List args = new ArrayList();
        int type = parser.next();
        String value = "";

        while(true)
        {
            if( type == XmlPullParser.START_TAG )
            {
                value = "";
            }
            else if( type == XmlPullParser.END_TAG )
            {
                String tag = parser.getName();
                if( tag.equalsIgnoreCase("initMethod") )
                {
                    break;
                }
                else if( tag.equalsIgnoreCase("arg") )
                {
                    args.add(value);
                    conout("    arg: ", value, "");
                }
            }
            else if( type == XmlPullParser.TEXT )
            {
                value += parser.getText().trim();
            }
            type = parser.next();
            if( type == XmlPullParser.END_DOCUMENT )
            {
                break;
            }
        }

        return (String[])args.toArray(new String[args.size()]);
    }

    public static void conout( String s1, String s2, String s3 )
    {
        conout(false, s1, s2, s3);
    }

    /**
     * Writes one line prefixed "EMIC2: ". Null parts are skipped. Output appears only when forced
     * or when debug is enabled.
     */
    public static void conout( boolean forceOut, String s1, String s2, String s3 )
    {
        if( true == forceOut || true == debugEnabled )
        {
            StringBuffer buf = new StringBuffer();
            buf.append("EMIC2: ");
            if(null != s1) { buf.append(s1); }
            if(null != s2) { buf.append(s2); }
            if(null != s3) { buf.append(s3); }

            System.out.println(buf.toString());
        }
    }

    static { debugEnabled = null != System.getProperty("EMICDEBUG", null); }
}
