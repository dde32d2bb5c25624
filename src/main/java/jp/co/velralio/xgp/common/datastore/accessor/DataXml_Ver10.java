/*
 * Reads and writes the line-based property format. getAllProps first checks that the file's last
 * line is </root>, restoring the _tmp backup through the inherited recover if not. It then finds
 * the <root> line and parses each non-blank line after it into an Elem until </root>. output
 * writes a header, the root tags and one indented line per elem that has a value. Inherited
 * methods such as createXmlFile and the update methods call the overridden getAllProps and output,
 * so saves through this instance keep DataXml's backup and rollback steps.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.Debug;

/**
 * Reads and writes property data in the old (version 1.0) line based XML format.
 */
class DataXml_Ver10 extends DataXml {
    /**
     * Gets the instance.
     * 
     * @return DataXml instance
     */
    public static DataXml getInstance() {

        // Creates the shared instance on first call; later calls return the same object.
        if (_dataXmlVer1 == null) {
            _dataXmlVer1 = new DataXml_Ver10();
        }
        return _dataXmlVer1;
    }

    /**
     * Gets all properties of the file.
     * 
     * @param path XML file path.
     * @return property set.
     */
    public ElemSet getAllProps(String path) {
        Debug.println("Read Old Ver Data: " + path);
        ElemSet rtnElemSet = new ElemSet();
        
        BufferedReader br = null;
        try {
            br = getReader(path);
            String nextLine = null;
            // Lines before the <root> line, such as the XML header, are skipped. After </root> the
            // outer loop keeps scanning, so a later <root> block adds to the same set.
            while ((nextLine = br.readLine()) != null) {
                // start of root
                if (nextLine.trim().equals(ROOT_START)) {
                    while((nextLine = br.readLine()) != null) {
                        
                        // end of root
                        if (nextLine.trim().equals(ROOT_END)) {
                            break;
                        }
                        if (nextLine.trim().length() == 0) {
                            continue;
                        }
                        // The reader is passed in because a multi-line value makes parseElem
                        // consume further lines; scanning resumes after the closing tag.
                        Elem elem = parseElem(nextLine, br);
						try {
							// A key that appears twice in the file aborts the read with a
							// RuntimeException naming the path.
							rtnElemSet.addElem(elem);
						} catch (DataStoreException e) {
                            String errorMsg = new StringBuffer()
                                    .append("ERROR: there exist the same key between two Elems in the xml file [")
                                    .append(path).append("]").toString();
                            throw new RuntimeException(errorMsg);
						}
                    }
                }
            }
        } catch (IOException e) {
            // A read error stops parsing, but the elems parsed before it are still returned below.
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty result gives null, the same as DataXml.getAllProps for an empty file.
        if (rtnElemSet.size() == 0) {
            return null;
        } else {
            return rtnElemSet;
        }
    }

    /**
     * constructor
     */
    private DataXml_Ver10() {
        // The field initializer has already run, so this only replaces a missing line.separator
        // property with "\n".
        if (lineSeparator == null) {
            lineSeparator = "\n";
        }
    }
    
    /**
     * Example: `  <color type="str">red</color>` gives key "color" (from the first "<" to the next
     * space), type "str" (between the next two quotes) and value "red" (from the first ">" after
     * the type to the last "</color>").
     */
    private Elem parseElem(String nextLine, BufferedReader br) throws IOException {
        int startIndex = nextLine.indexOf("<");
        int endIndex = nextLine.indexOf(" ", startIndex);
        String key = new String(nextLine.substring(startIndex + 1, endIndex));
        
        int startIndex2 = nextLine.indexOf("\"", endIndex);
        int endIndex2 = nextLine.indexOf("\"", startIndex2 + 1);
        
        String type = new String(nextLine.substring(startIndex2 + 1, endIndex2));
        int endIndex3 = nextLine.indexOf(">", startIndex2);
        String value = null;
        // The closing tag is on the same line, so the value is read from this line alone.
        if (nextLine.lastIndexOf("</" + key + ">") >= 0) {
            int endIndex4 = nextLine.lastIndexOf("</" + key + ">");
            value = new String(nextLine.substring(endIndex3 + 1, endIndex4));
        } else {
            // the value spans several lines; read until the closing tag
            String addLine = new StringBuffer().append(new String(nextLine.substring(endIndex3 + 1))).append(lineSeparator).toString(); 
            
            // Each following line is appended with lineSeparator until a line holds the closing
            // tag; the text before that tag ends the value. For example, "<n type="s">a" then
            // "b</n>" gives "a", a separator, then "b".
            String nextAddLine;
            nextAddLine = br.readLine();
            
            while(nextAddLine.lastIndexOf("</" + key + ">") < 0) {
              addLine = new StringBuffer().append(addLine).append(nextAddLine).append(lineSeparator).toString();
              nextAddLine = br.readLine();
            }
            int endIndex5 = nextAddLine.lastIndexOf("</" + key + ">");
            
            value = new StringBuffer().append(addLine).append(new String(nextAddLine.substring(0, endIndex5))).toString();
        }
        // The Elem constructor trims the value, so spaces and line breaks at either end of a
        // multi-line value are dropped.
        return new Elem(key, type, value);
    }

    /**
     * get BufferedReader.
     * @param path path.
     * @return BufferedReader
     */
    private BufferedReader getReader(String path) {
        BufferedReader reader = null;
        try {
            // A file whose last line is not </root>, or that can't be read, triggers recover,
            // which swaps in the _tmp backup if one exists. The file is then reopened, and a
            // second failure becomes a RuntimeException.
            checkXmlValidity(path);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"), 4096);
        } catch (Throwable e) {
            // the file is malformed or unreadable; restore the backup first
            recover(path);
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            } catch (Throwable e1) {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage());
            }
        }
        return reader;
    }

    /**
     * Checks whether the last line of the file is '</root>'.
     * @param path XML file path
     * @throws IOException
	 * @throws DataStoreException if the last line is not '</root>'
     */
    private void checkXmlValidity(String path) throws IOException, DataStoreException {
        // Reads the whole file only to find its last line. A file with no lines is also reported
        // as malformed.
        BufferedReader lnNumReader = null;
        String line = "";
        String lastLine = "";
        try {
            lnNumReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"), 4096);
            while ((line = lnNumReader.readLine()) != null) {
                lastLine = line;
            }
            if (!lastLine.trim().equals(ROOT_END)) {
            	throw new DataStoreException(DataStoreExceptionType.FILE_MALFORMAT);
            }
        } finally {
            if (lnNumReader != null) {
                lnNumReader.close();
            }
        }

    }

    /**
     * Create XML File.
     * 
     * @param path xml file path.
     * @param allElems the set of all elem.
	 * @throws DataStoreException 
     */
    protected void output(String path, ElemSet allElems) throws DataStoreException {
        // Called by the inherited createXmlFile after the old file has been renamed to the backup.
        // Any failure to write reaches that method as an exception, so it restores the backup.
        Debug.println("Write Old Ver Data: " + path);
        Writer writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"), 4096);
            writeXml(writer, allElems);
            writer.flush();
        } catch (Throwable e) {
        	throw new DataStoreException(DataStoreExceptionType.FAILED_CREATE_XML_FILE, "failed to save xml file: " + path);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Writes the XML to the stream.
     * @param writer writer.
     * @param elemSet elemSet.
     * @throws IOException
     */
    private void writeXml(Writer writer, ElemSet elemSet) throws IOException {

        // Writes the header, a blank line, <root>, one line per elem, then </root> with no
        // trailing newline, which checkXmlValidity accepts as the last line.
        String begin = XML_TAG;
        writer.write(begin);
        writer.write("\n\n");
        writer.write(ROOT_START + "\n");
        
        for (Iterator iter = elemSet.iterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            
            StringBuffer sb = new StringBuffer(128); 
            writePropValue(sb, elem.getKey(), elem.getType(), elem.getValue());
            writer.write(sb.toString());
        }
        
        writer.write(ROOT_END);
    }

    /**
     * Appends one property line to the buffer.
     * 
     * @param sb Append buffer.
     * @param key key.
     * @param type type.
     * @param value value.
     */
    private void writePropValue(StringBuffer sb, String key, String type, String value) {
        // An elem with a null value writes nothing, so its key is absent from the saved file. A
        // value containing line breaks is written as is, which gives the multi-line form that
        // parseElem reads back.
        if (value == null) {
            return;
        }

        sb.append(INDENT);
        sb.append("<" + key);
        sb.append(" " + XmlConsts.PROPERTY_TYPE + "=\"" + type + "\">");
        sb.append(value);
        sb.append("</" + key + ">");
        
        sb.append("\n");
    }
    
    /**
     * Used only to join continuation lines when reading; writing always uses "\n".
     */
    private String lineSeparator = System.getProperty("line.separator");
    private static final String XML_TAG = "<?xml version='1.0' encoding='UTF-8' ?>";
    private static final String INDENT = "  "; 
    private static final String ROOT_START = "<root>";
    private static final String ROOT_END = "</root>";
    
    private static DataXml_Ver10 _dataXmlVer1 = null; // instance
}
