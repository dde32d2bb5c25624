package jp.co.velralio.xgp.common.datastore.accessor;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.datastore.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Reads and writes property data stored in version 1.1 XML files.
 */
class DataXml {

    /**
     * @return DataXml instance
     */
    public static DataXml getInstance() {

    	// Lazily created single instance; the check and assignment are not synchronized, so
    	// concurrent first calls may create two instances.
    	if (_dataXml == null) {
    		_dataXml = new DataXml();
    	}
        return _dataXml;
    }

    /**
     * Gets the properties for the given keys.
     *
     * @param path property file path.
     * @param keys list of property keys.
     * @return property set.
     */
    public ElemSet getProps(String path, List keys) {

        // A null key list yields null rather than an empty set; callers must handle both null
        // results.
        if (keys == null) {
            return null;
        }

        ElemSet elemSet = new ElemSet();
        ElemSet allProps = getAllPropsOrEmpty(path);

        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            Elem elem = allProps.getElem(key);
            // A key missing from the file is returned with type "null" and a null value, so the
            // result holds one elem per distinct requested key.
            if (elem == null) {

                try {
                    // Only a key repeated in the keys list can trigger the duplicate error here;
                    // it surfaces as a RuntimeException.
                    elemSet.addElem(new Elem(key, "null", null));
                } catch (DataStoreException e) {
                    String errorMsg = new StringBuffer()
                            .append("ERROR: there exist the same key between two Elems in the xml file [")
                            .append(path).append("]").toString();
                    throw new RuntimeException(errorMsg);
                }
            } else {
              	try {
					elemSet.addElem(elem);
				} catch (DataStoreException e) {
                    String errorMsg = new StringBuffer()
                            .append("ERROR: there exist the same key between two Elems in the xml file [")
                            .append(path).append("]").toString();
                    throw new RuntimeException(errorMsg);
				}
            }
        }
        // Reached only with an empty key list, since every key adds an elem.
        if (elemSet.isEmpty()) {
            return null;
        } else {
            return elemSet;
        }
    }

    /**
     * Gets a single property.
     *
     * @param path property file path.
     * @param key property key.
     * @return elem property.
     */
    public Elem getProp(String path, String key) {
        ElemSet allProps = getAllProps(path);
        return allProps.getElem(key);
    }

    /**
     * getAllProps with an empty set, not null, for a file with no properties.
     */
    private ElemSet getAllPropsOrEmpty(String path) {
        ElemSet allProps = getAllProps(path);
        return (allProps == null) ? new ElemSet() : allProps;
    }

    /**
     * Gets all properties of the file.
     *
     * @param path property file path.
     * @return property set.
     */
    public ElemSet getAllProps(String path) {

        ElemSet allElems = new ElemSet();
        Document document = XmlUtil.getDocument(path);
        // A parse failure may mean an interrupted save, so the "_tmp" backup is restored before
        // reading again; if that still fails the file is read as the line based 1.0 format.
        if (document == null) { // restore the backup file, then fall back to the old format
            recover(path);
            document = XmlUtil.getDocument(path);
            if (document == null) {
                return DataXml_Ver10.getInstance().getAllProps(path);
            }
        }

        Element root = document.getRootElement();
        String version = null;
        try {
            // The version is taken from the first root attribute by position; a root without
            // attributes throws, leaving version null so the file is treated as 1.0.
            version = root.getAttributeValue(0);
        } catch (Throwable e) {
        }

        // Any version other than "1.1", including a missing one, is delegated to the 1.0 reader.
        if (!VER_NO.equals(version)) {
            return DataXml_Ver10.getInstance().getAllProps(path);
        }

        for (int i = 0; i < root.getChildCount(); i++) {

            Object obj = root.getChild(i);

            // Text and whitespace children are skipped; only elements become properties.
            if (obj instanceof Element) {
                Element eleNode = (Element)obj;

                String key = eleNode.getName();
                // The type is the element's first attribute by position, not looked up by name.
                String type = eleNode.getAttributeValue(0);
                String value = XmlUtil.getText(eleNode);
                try {
					allElems.addElem(new Elem(key, type, value));
				} catch (DataStoreException e) {
                    String errorMsg = new StringBuffer()
                            .append("ERROR: there exist the same key between two Elems in the xml file [")
                            .append(path).append("]").toString();
                    throw new RuntimeException(errorMsg);
				}
            }
        }

        // An empty file returns null instead of an empty set; getAllPropsOrEmpty gives an empty one.
        if (allElems.size() == 0) {
            return null;
        } else {
            return allElems;
        }
    }

    /**
     * Restores the file from its temporary backup, if one exists.
     *
     * @param path file path.
     */
    public void recover(String path) {
        File file = new File(path);
        File tmpFile = new File(getTmpName(path));
        // Without a backup nothing changes; with one, the current file is replaced by it whatever
        // its state.
        if (tmpFile.exists()) {
            file.delete();
            tmpFile.renameTo(file);
        }
    }

    /**
     * Creates the xml file.
     *
     * @param path xml file path.
     * @param allElems pair set of key-value-type.
     */
    public void createXmlFile(String path, ElemSet allElems) throws DataStoreException {

        // A null set writes nothing and leaves the existing file untouched.
        if (allElems == null) {
            return;
        }

        boolean bTmp = false;
        String tmpName = "";

        File file = new File(path);
        // The existing file is moved aside first so that a failed write can put it back;
        // getAllProps restores it through recover if the process stops in between.
        if (file.exists()) {
            tmpName = getTmpName(path);
            renameFile(file, new File(tmpName));
            bTmp = true;
        }

        try {
            output(path, allElems);
        } catch (Throwable e) {
            e.printStackTrace();
            // The backup is renamed back over whatever partial file output left behind.
            if (bTmp) {
                File tmpFile = new File(path);
                renameFile(new File(tmpName), tmpFile);
            }
            throw new DataStoreException(DataStoreExceptionType.FAILED_CREATE_XML_FILE, "failed to save xml file: " + path);
        }
        if (bTmp) {
            File tmpFile = new File(path);
            File backupFile = new File(tmpName);
            // A missing or empty result counts as a failed write even when output threw nothing;
            // the old file is restored.
            if (!tmpFile.exists() || tmpFile.length() == 0) {
                renameFile(backupFile, tmpFile);
                throw new DataStoreException(DataStoreExceptionType.FAILED_CREATE_XML_FILE, "failed to update the xml file: " + path);
            } else {
                // The backup is removed only after the new file is confirmed non-empty.
                backupFile.delete();
            }
        }
    }

    /**
     * Updates the given properties, adding those that don't exist yet.
     *
     * @param path property file path.
     * @param willUpdateElems property set.
     */
    public void xUpdateProps(String path, ElemSet willUpdateElems) throws DataStoreException {

        // The whole file is rewritten, so properties not in willUpdateElems keep their stored
        // values.
        ElemSet originalElems = getAllPropsOrEmpty(path);

        // update the value of the Elem set
        for (Iterator iter = willUpdateElems.iterator(); iter.hasNext();) {
            Elem willUpdateElem = (Elem) iter.next();
            // Upsert: keys not yet in the file are appended at the end of the set, keeping the
            // file's order for the others.
            if (!originalElems.containsElem(willUpdateElem.getKey())) { // add new property
				try {
					originalElems.addElem(willUpdateElem);
				} catch (DataStoreException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e.getMessage());
				}
                continue;
            }
            try {
				originalElems.updateElem(willUpdateElem);
			} catch (DataStoreException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
			}
        }

        // create xml file
        try {
			createXmlFile(path, originalElems);
		} catch (DataStoreException e) {
            e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
    }

    /**
     * Updates the given property, adding it if it doesn't exist yet.
     *
     * @param path property file path.
     * @param elem property.
     */
    public void xUpdateProp(String path, Elem elem) throws DataStoreException {

        ElemSet originalElems = getAllPropsOrEmpty(path);

        // update the value of the Elem set
		if (originalElems.containsElem(elem.getKey())) {
			try {
				originalElems.updateElem(elem);
			} catch (DataStoreException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
			}
		} else {
			try {
				originalElems.addElem(elem);
			} catch (DataStoreException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
			}
		}

        // create xml file
        try {
			createXmlFile(path, originalElems);
		} catch (DataStoreException e) {
            e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
    }

    /**
     * Updates existing properties of the file.
     *
     * @param path property file path.
     * @param willUpdateElems property set.
     * @throws DataStoreException if a key is missing in the file or the file can't be saved
    */
    public void updateProps(String path, ElemSet willUpdateElems) throws DataStoreException {

    	ElemSet originalElems = getAllProps(path);
    	
        // update the value of the Elem set
        for (Iterator iter = willUpdateElems.iterator(); iter.hasNext();) {
			Elem willUpdateElem = (Elem) iter.next();
			try {
				originalElems.updateElem(willUpdateElem);
			} catch (DataStoreException e) {
				// A missing key is reported as ELEM_NOT_FOUND_IN_XML with that key; nothing is
				// written, since the loop stops before createXmlFile.
				if (e.getType() == DataStoreExceptionType.ELEM_NOT_FOUND_IN_ELEMSET) {
					throw new DataStoreException(DataStoreExceptionType.ELEM_NOT_FOUND_IN_XML, e.getMessage(), willUpdateElem.getKey());
				}
				throw e;
			}
		}
        
        // create xml file
        try {
			createXmlFile(path, originalElems);
		} catch (DataStoreException e) {
            e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
    }

    /**
     * Updates an existing property of the file.
     *
     * @param path property file path.
     * @param willUpdateElem property.
	 * @throws DataStoreException if the key is missing in the file or the file can't be saved
     */
    public void updateProp(String path, Elem willUpdateElem) throws DataStoreException {
    	
    	ElemSet originalElems = getAllProps(path);
    	
    	try {
			originalElems.updateElem(willUpdateElem);
		} catch (DataStoreException e) {
			if (e.getType() == DataStoreExceptionType.ELEM_NOT_FOUND_IN_ELEMSET) {
				throw new DataStoreException(DataStoreExceptionType.ELEM_NOT_FOUND_IN_XML, e.getMessage(), willUpdateElem.getKey());
			}
			throw e;
		}
    	
        // create xml file
        try {
			createXmlFile(path, originalElems);
		} catch (DataStoreException e) {
            e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
    }

    /**
     * Adds a property and saves the property file.
     *
     * @param path property file path
     * @param willAddElem property
	 * @throws DataStoreException if the key already exists or the file can't be saved
     */
    public void addProp(String path, Elem willAddElem) throws DataStoreException {

        ElemSet originalElems = getAllPropsOrEmpty(path);

		// A duplicate key throws ELEM_ALREADY_EXIST straight to the caller, before the file is
		// touched.
		originalElems.addElem(willAddElem);
		
        // create xml file
        try {
			createXmlFile(path, originalElems);
		} catch (DataStoreException e) {
            e.printStackTrace();	
			throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
    }

    /**
     * Checks whether all elems exist in the xml file.
     * @param elemSet willJudged elemSet
     * @return true if all elems in elemSet are already existed in the xml file, otherwise return false
     */
    public boolean exists(String path, ElemSet elemSet) {
        if (elemSet == null) {
            throw new NullPointerException("ERROR: the value of elemSet can not be null!");
        }
        for (Iterator iter = elemSet.iterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            // Each elem re-reads and re-parses the file; stops at the first elem that does not
            // match.
            if (exists(path, elem)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the elem exists in the xml file.
     * @param elem willJudged elem
     * @return true if the elem is already existed in the xml file, otherwise return false
     */
    public boolean exists(String path, Elem elem) {
        if (elem == null) {
            throw new NullPointerException("ERROR: the value of elem can not be null!");
        }

        ElemSet elemSet = getAllPropsOrEmpty(path); // get from the xml file
        Elem theElem = elemSet.getElem(elem.getKey());
        if (theElem == null) {
            // A key absent from the file counts as existing when the elem's value is null,
            // matching how null values are never written.
            if (elem.getValue() == null) {
                return true;
            } else {
                return false;
            }
        } else {
            // Key, type and value must all match; see Elem.equals.
            if (theElem.equals(elem)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * constructor.
     */
    protected DataXml() {

    }

    /**
     * Create XML File.
     *
     * @param path xml file path.
     * @param allElems the set of elem.
     * @throws DataStoreException 
     */
    protected void output(String path, ElemSet allElems) throws DataStoreException {
        Document doc = new Document();
        // Writes the version attribute that getAllProps checks, so files written here are read
        // back as 1.1.
        XmlUtil.addElement(doc, XmlConsts.ROOT, XmlConsts.VERSION, VER_NO, null);
        setProps(doc, allElems);
        XmlUtil.saveDocument(doc, path);
    }

    /**
     * Gets the temporary backup file name.
     * @param path path
     * @return temporary file name
     */
    private String getTmpName(String path) {
        // Example: "data.xml" gives backup "data.xml_tmp".
        return new StringBuffer().append(path).append(TMP_POSTFIX).toString();
    }

    /**
     * Renames a file.
     *
     * @param from Filename before change
     * @param to Filename after change
     * @return result
	 * @throws DataStoreException 
     */
    private boolean renameFile(File from, File to) throws DataStoreException {
        try {
            // Filename is changed. return False if not changed.
            return FolderHandler.renameFile(from, to);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataStoreException(DataStoreExceptionType.FAILED_UPDATE_XML_FILE, 
            		new StringBuffer().append("Failed to rename file [")
            		.append(from.getAbsolutePath()).append("] to [")
            		.append(to.getAbsolutePath()).toString());
        }
    }

    /**
     * Adds the elems with a value under the root element.
     *
     * @param doc Document.
     * @param elemSet elems to write.
     */
    private void setProps(Document doc, ElemSet elemSet) {

        for (Iterator iter = elemSet.iterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            // Elems with a null value are dropped from the file, which is how a null value deletes
            // a property on save.
            if(elem.getValue()!=null) {
                XmlUtil.addElement(doc.getRootElement(), elem.getKey(), XmlConsts.PROPERTY_TYPE, elem.getType(), elem.getValue());
            }
        }
    }

    private static final String TMP_POSTFIX = "_tmp";

    private static DataXml _dataXml = null;

    private static final String VER_NO = "1.1";
}
