/*
 * Keeps a list of items as attribute-only item elements inside an XML file, and rewrites that file
 * to add, replace, remove or keep only chosen items. The constructors create a starting file when
 * none exists. Each update method streams the saved file through a pull parser, writes a changed
 * copy to a temp file beside it, and skips the swap into place when writing throws. The private
 * copy helpers share the parser with the caller's loop: they consume one element's item children
 * and stop on its closing tag. An inner cursor reads the items back one at a time or by index
 * range, optionally filtered by a list of ids.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.uiframework.util.PullParserWrapper;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemsToXml {
	/**
	 * Mode values for the constructors; only MODE_EMAIL changes the starting content.
	 */
	public static final String MODE_FOLDER = "folder";
	public static final String MODE_ITEMSELECTOR = "itemSelector";
	public static final String MODE_EMAIL = "email";
	
	/**
	 * fileName is the saved file and tempFileName is the scratch copy each update writes before
	 * replacing it.
	 */
	private String fileName;
	private String tempFileName;
	
	/**
	 * Both paths are plain concatenations, so parentPath must end with a separator. For example,
	 * "/data/" and "sel.xml" give "/data/sel.xml" and "/data/_sel.xml".
	 */
	ItemsToXml(String parentPath, String fileName, String mode) {
		this.fileName = parentPath + fileName;
		this.tempFileName = parentPath + "_" + fileName;
		createInitialFile(mode, null);
	}
	
	/**
	 * Same as the three-argument constructor, but when the file is first created each string in
	 * rootAttributes becomes an empty child element of root.
	 */
	ItemsToXml(String parentPath, String fileName, String mode, List rootAttributes) {
		this.fileName = parentPath + fileName;
		this.tempFileName = parentPath + "_" + fileName;
		createInitialFile(mode, rootAttributes);
	}
	
	/**
	 * Writes the given item maps into the rootTag element and drops existing items whose id
	 * matches one of theirs, so a repeated id replaces the old item rather than duplicating it. A
	 * null or empty list leaves the file untouched.
	 */
	public void updateSelectedItems(List items, String rootTag) {
		if (null == items || items.size() <= 0)
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			// A null or blank tag falls back to "root", the element that createInitialFile writes.
			rootTag = (null != rootTag && !"".equals(rootTag.trim())) ? rootTag : "root";
			// collectIds turns the new items into the exclusion list. For example, new ids [3, 7]
			// cause existing items 3 and 7 to be skipped while copying.
			writeItems(xmlWriter, items, collectIds(items), rootTag);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This runs only after the temp file was written in full.
		replaceFileWithTemp();
	}
	
	public void updateSelectedItems(List items) {
		updateSelectedItems(items, (String) null);
	}

	/**
	 * Writes items first, then keeps only existing items whose id is not in itemsEnable; when
	 * itemsEnable is null, no existing item is kept. The method returns early only when both lists
	 * are null or empty.
	 */
	public void updateSelectedItems(List items, List itemsEnable, String rootTag) {
		if ((null == items || items.size() <= 0) && (null == itemsEnable || itemsEnable.size() <= 0))
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			rootTag = (null != rootTag && !"".equals(rootTag.trim())) ? rootTag : "root";
			writeItems(xmlWriter, items, itemsEnable, rootTag);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		replaceFileWithTemp();
	}
	
	public void updateSelectedItems(List items, List itemsEnable) {
		updateSelectedItems(items, itemsEnable, null);
	}
	
	/**
	 * Removes existing items under rootTag whose id is in items. Nothing new is written because
	 * writeItems receives null for the new items.
	 */
	public void deleteUnSelectedItems(List items, String rootTag) {
		if (null == items || items.size() <= 0)
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			rootTag = (null != rootTag && !"".equals(rootTag.trim())) ? rootTag : "root";
			writeItems(xmlWriter, null, items, rootTag);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		replaceFileWithTemp();
	}
	
	/**
	 * The map's keys are element names and its values are id lists. Inside each named element,
	 * listed items are dropped; elements not named in the map are copied as they are.
	 */
	public void deleteUnSelectedItems(Map items) {
		if (null == items || items.size() <= 0)
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			writeFilteredItems(xmlWriter, items, false);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		replaceFileWithTemp();
	}

	/**
	 * The blank check maps the empty tag to "root".
	 */
	public void deleteUnSelectedItems(List items) {
		deleteUnSelectedItems(items, "");
	}
	
	public void filterDeSelectedItems(List items) {
		filterDeSelectedItems(items, null);
	}
	
	/**
	 * Unlike the other list updates, an empty list still rewrites the file and leaves rootTag with
	 * no items; only null is ignored.
	 */
	public void filterDeSelectedItems(List items, String rootTag) {
		if (null == items)
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			rootTag = (null != rootTag && !"".equals(rootTag.trim())) ? rootTag : "root";
			writeListedItemsOnly(xmlWriter, items, rootTag);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		replaceFileWithTemp();
	}
	
	/**
	 * Counterpart of deleteUnSelectedItems(Map) with the opposite test: inside each named element,
	 * only items whose id is listed survive.
	 */
	public void filterDeSelectedItems(Map items) {
		if (null == items || items.size() <= 0)
			return;
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			KXmlSerializer xmlWriter = new KXmlSerializer();
			fos = new FileOutputStream(tempFileName);
			bos = new BufferedOutputStream(fos);
			xmlWriter.setOutput(bos, "UTF-8");
			xmlWriter.startDocument(null, null);
			writeFilteredItems(xmlWriter, items, true);
			xmlWriter.endDocument();
			xmlWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != bos)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		replaceFileWithTemp();
	}
	
	/* ItemEnumerationを取得 */
	public ItemEnumeration getItemEnumeration() {
		// Each call opens its own parser on the saved file, so the caller should call close on the
		// result to release it.
		return new XmlFileItemEnumeration();
	}
	
	/* ItemEnumerationを取得 */
	public ItemEnumeration getItemEnumeration(List checkedIds) {
		return new XmlFileItemEnumeration(checkedIds);
	}
	
	/* ItemEnumerationを取得 */
	public ItemEnumeration getItemEnumeration(String rootTag) {
		return new XmlFileItemEnumeration(rootTag);
	}
	
	/* ItemEnumerationを取得 */
	public ItemEnumeration getItemEnumeration(List checkedIds, String rootTag) {
		return new XmlFileItemEnumeration(checkedIds, rootTag);
	}
	
	/* 作業用ファイル上の変更を保存ファイルに反映 */
	private void replaceFileWithTemp() {
		// File.renameTo is not guaranteed to replace an existing target, so the saved file is
		// deleted before the temp file is renamed onto its name.
		File oldFile = null;
		if ((oldFile = new File(fileName)).exists())
			oldFile.delete();
		File newFile = null;
		if ((newFile = new File(tempFileName)).exists())
			newFile.renameTo(new File(fileName));
	}
	
	/**
	 * Copies the saved file's element structure and attributes event by event; text content is not
	 * carried over. At each rootTag start tag, new items are emitted first. copyUnlistedItems then
	 * consumes that element's children and its closing tag, so the END_TAG branch below never sees
	 * rootTag's end.
	 */
	private void writeItems(KXmlSerializer xmlWriter, List items, List itemsEnable, String rootTag) {
		PullParserWrapper parser = null;
		try {
			parser = new PullParserWrapper(fileName);
			int type = parser.getEventType();
			xmlWriter.ignorableWhitespace("\n");
			while (XmlPullParser.END_DOCUMENT != type) {
				if (XmlPullParser.START_TAG == type) {
					if (rootTag.equals(parser.getName())) {
						xmlWriter.startTag("", rootTag);
						if (null != items) {
							try {
								// Items are written from the last index down, so [a, b, c] appear
								// as c, b, a, all ahead of the kept old items. A key or value that
								// is not a String throws ClassCastException; this catch absorbs
								// it, the remaining new items are skipped, and copying goes on.
								for (int i=items.size()-1; i>=0; i--) {
									xmlWriter.startTag("", "item");
									Map item = (Map)items.get(i);
									Set set = item.entrySet();
									Iterator it = set.iterator();
									while(it.hasNext()) {
										Map.Entry obj = (Map.Entry)it.next();
										xmlWriter.attribute("", (String)obj.getKey(), (String)obj.getValue());
									}
									xmlWriter.endTag("", "item");
									xmlWriter.ignorableWhitespace("\n");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						copyUnlistedItems(xmlWriter, parser, itemsEnable);
						xmlWriter.endTag("", rootTag);
					} else {
						xmlWriter.startTag("", parser.getName());
						for (int i=0; i<parser.getParser().getAttributeCount(); i++) {
							xmlWriter.attribute("", parser.getParser().getAttributeName(i), parser.getParser().getAttributeValue(i));
						}
					}
				} else if (XmlPullParser.END_TAG == type) {
					xmlWriter.endTag("", parser.getName());
					xmlWriter.ignorableWhitespace("\n");
				}
				type = parser.next();
			}
			xmlWriter.ignorableWhitespace("\n");
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing makes the caller's catch abandon the write before the temp file can
			// replace the saved one.
			throw new RuntimeException(e);
		} finally {
			if (null != parser)
				parser.destroy();
		}
	}
	
	private void writeFilteredItems(KXmlSerializer xmlWriter, Map itemsMap, boolean keepSpecifiedItemsOnly) {
		PullParserWrapper parser = null;
		try {
			parser = new PullParserWrapper(fileName);
			int type = parser.getEventType();
			xmlWriter.ignorableWhitespace("\n");
			while (XmlPullParser.END_DOCUMENT != type) {
				if (XmlPullParser.START_TAG == type) {
					// A start tag whose name is a map key is treated as an item container. All
					// other elements are copied with their attributes, including item elements
					// outside a listed container.
					List items = (List)itemsMap.get(parser.getName());
					if (null == items) {
						xmlWriter.startTag("", parser.getName());
						for (int i=0; i<parser.getParser().getAttributeCount(); i++) {
							xmlWriter.attribute("", parser.getParser().getAttributeName(i), parser.getParser().getAttributeValue(i));
						}
					} else {
						xmlWriter.startTag("", parser.getName());
						if (keepSpecifiedItemsOnly) {
							copyListedItems(xmlWriter, parser, items);
						} else {
							copyUnlistedItems(xmlWriter, parser, items);
						}
						xmlWriter.endTag("", parser.getName());
					}
				} else if (XmlPullParser.END_TAG == type) {
					xmlWriter.endTag("", parser.getName());
					xmlWriter.ignorableWhitespace("\n");
				}
				type = parser.next();
			}
			xmlWriter.ignorableWhitespace("\n");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (null != parser)
				parser.destroy();
		}
	}
	
	/**
	 * Same walk as writeItems, but the rootTag element keeps only the items listed in itemsEnable
	 * and gains no new ones.
	 */
	private void writeListedItemsOnly(KXmlSerializer xmlWriter, List itemsEnable, String rootTag) {
		PullParserWrapper parser = null;
		try {
			parser = new PullParserWrapper(fileName);
			int type = parser.getEventType();
			xmlWriter.ignorableWhitespace("\n");
			while (XmlPullParser.END_DOCUMENT != type) {
				if (XmlPullParser.START_TAG == type) {
					if (rootTag.equals(parser.getName())) {
						xmlWriter.startTag("", rootTag);
						copyListedItems(xmlWriter, parser, itemsEnable);
						xmlWriter.endTag("", rootTag);
					} else {
						xmlWriter.startTag("", parser.getName());
						for (int i=0; i<parser.getParser().getAttributeCount(); i++) {
							xmlWriter.attribute("", parser.getParser().getAttributeName(i), parser.getParser().getAttributeValue(i));
						}
					}
				} else if (XmlPullParser.END_TAG == type) {
					xmlWriter.endTag("", parser.getName());
					xmlWriter.ignorableWhitespace("\n");
				}
				type = parser.next();
			}
			xmlWriter.ignorableWhitespace("\n");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (null != parser)
				parser.destroy();
		}
	}

	/**
	 * Runs only when the saved file is missing, so an existing file is never reset by a
	 * constructor. It writes a root element holding one empty child per rootAttributes entry,
	 * followed in email mode by To, Cc, Bcc and ReplyTo. Errors are printed, not rethrown.
	 */
	private void createInitialFile(String mode, List rootAttributes) {
		File file = new File(fileName);
		if (!file.exists()) {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				KXmlSerializer xmlWriter = new KXmlSerializer();
				fos = new FileOutputStream(fileName);
				bos = new BufferedOutputStream(fos);
				xmlWriter.setOutput(bos, "UTF-8");
				xmlWriter.startDocument(null, null);
				xmlWriter.ignorableWhitespace("\n");
				xmlWriter.startTag("", "root");
				if (rootAttributes != null) {
					for (Iterator i = rootAttributes.iterator(); i.hasNext();) {
						String attribute = (String) i.next();
						writeEmptyTag(xmlWriter, attribute);
					}
				}
				if (MODE_EMAIL.equals(mode)) {
					writeEmptyTag(xmlWriter, "To");
					writeEmptyTag(xmlWriter, "Cc");
					writeEmptyTag(xmlWriter, "Bcc");
					writeEmptyTag(xmlWriter, "ReplyTo");
				}
				xmlWriter.endTag("", "root");
				xmlWriter.endDocument();
				xmlWriter.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != fos)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (null != bos)
						bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void writeEmptyTag(KXmlSerializer xmlWriter, String tag) throws IOException {
			xmlWriter.startTag("", tag);
			xmlWriter.endTag("", tag);
	}
	
	/**
	 * A map without an "id" key contributes null.
	 */
	private static List collectIds(List items) {
		List ids = new ArrayList();
		for (int i=0; i<items.size(); i++) {
			ids.add(((Map)items.get(i)).get("id"));
		}
		return ids;
	}
	
	/**
	 * Called with the parser on the container's start tag. It advances through the container and
	 * writes each item whose id is absent from items; a null list writes none. The first closing
	 * tag not named item ends the loop with the parser on it, so a nested non-item element would
	 * stop the copy early.
	 */
	private void copyUnlistedItems(KXmlSerializer xmlWriter
									, PullParserWrapper parser
									, List items
									)
									throws XmlPullParserException
									, IOException{
		int eventType = parser.next();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			if (XmlPullParser.START_TAG == eventType) {
				if ("item".equals(parser.getName())) {
					String id = parser.getAttributeValue("id");
					if (null != items && !items.contains(id)) {
						writeItem(xmlWriter, parser);
					}
				}
			} else if (XmlPullParser.END_TAG == eventType) {
				if (!"item".equals(parser.getName())) {
					break;
				}
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Mirror of copyUnlistedItems that keeps only items whose id is in the list. For example, list
	 * [2] with items 1, 2 and 3 writes just item 2; a null list writes none.
	 */
	private void copyListedItems(KXmlSerializer xmlWriter
			, PullParserWrapper parser
			, List items)
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			if (XmlPullParser.START_TAG == eventType) {
				if ("item".equals(parser.getName())) {
					String id = parser.getAttributeValue("id");
					if (null != items && items.contains(id)) {
						writeItem(xmlWriter, parser);
					}
				}
			} else if (XmlPullParser.END_TAG == eventType) {
				if (!"item".equals(parser.getName())) {
					break;
				}
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Writes an empty item element carrying the current start tag's attributes. Errors are printed
	 * so that one bad item does not stop the copy.
	 */
	private static void writeItem(KXmlSerializer xmlWriter
								, PullParserWrapper parser) {
		try {
			xmlWriter.startTag("", "item");
			for (int i=0; i<parser.getParser().getAttributeCount(); i++) {
				xmlWriter.attribute("", parser.getParser().getAttributeName(i), parser.getParser().getAttributeValue(i));
			}
			xmlWriter.endTag("", "item");
			xmlWriter.ignorableWhitespace("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Forward-only cursor over the saved file. The parser position is the shared state: each
	 * method resumes where the previous one stopped, and reachedEnd is set once the closing tag of
	 * tagName is met. When ids is not null, results are restricted to items whose id it contains.
	 */
	private final class XmlFileItemEnumeration implements ItemEnumeration {
		private PullParserWrapper parser = null;
		private String tagName;
		private List ids;
		private boolean reachedEnd = false;
		
		public XmlFileItemEnumeration() {
			try {
				this.parser = new PullParserWrapper(fileName);
				this.tagName = "root";
				skipToFirstItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public XmlFileItemEnumeration(List checkedIds) {
			// ids is set after skipToFirstItem runs; that method does not read it.
			this();
			this.ids = checkedIds;
		}

		public XmlFileItemEnumeration(List checkedIds, String rootTag) {
			this(rootTag);
			this.ids = checkedIds;
		}

		public XmlFileItemEnumeration(String rootTag) {
			try {
				this.parser = new PullParserWrapper(fileName);
				this.tagName = rootTag;
				skipToFirstItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Stops on the first start tag named tagName anywhere in the file. If there is none,
		 * reachedEnd is set and every later read returns empty.
		 */
		private void skipToFirstItem() throws XmlPullParserException, IOException {
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				if (XmlPullParser.START_TAG == type) {
					if (tagName.equals(parser.getName()))
						break;
				}
				type = parser.next();
			}
			
			if (XmlPullParser.END_DOCUMENT == type) {
				reachedEnd = true;
			}
		}

		/**
		 * Returns the attribute map of the next selected item, or an empty map when none remain.
		 */
		public final Map getNextItem() throws CustomUIPartsException {
			Map returnVal = new HashMap();
			try {
				int type = parser.getEventType();
				if (reachedEnd)
					return returnVal;
				while (XmlPullParser.END_DOCUMENT != type) {
					if (XmlPullParser.START_TAG == type) {
						if (isSelectedItem(parser)) {
							returnVal = parser.getAttributeValues();
							// Stepping off the start tag keeps the next call from returning the
							// same item again.
							parser.next();
							break;
						}
					} else if (XmlPullParser.END_TAG == type) {
						if (tagName.equals(parser.getName())) {
							reachedEnd = true;
							break;
						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnVal;
		}
		
		/**
		 * Indexes count selected items from the current cursor, not from the file start, and
		 * endIndex is exclusive. For startIndex 2 and endIndex 4, two items are passed, the next
		 * two are returned, and the loop halts on the fifth; the parser stays on that item, so a
		 * following getNextItem returns it.
		 */
		public final List getItems(int startIndex, int endIndex) throws CustomUIPartsException {
			List returnVal = new ArrayList();
			if (startIndex > endIndex)
				return returnVal;
			
			int index = 0;
			try {
				int type = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != type) {
					if (XmlPullParser.START_TAG == type) {
						if (isSelectedItem(parser)) {
							if (index >= startIndex && index < endIndex) {
								returnVal.add(parser.getAttributeValues());
								parser.next();
							} else if (index >= endIndex) {
								break;
							}
							index++;
						}
					} else if (XmlPullParser.END_TAG == type) {
						if (tagName.equals(parser.getName())) {
							reachedEnd = true;
							break;
						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnVal;
		}

		/**
		 * Skips and consumes index selected items, then returns the one after. For example, index
		 * 2 passes two items and returns the third, and the next read continues after it.
		 */
		public final Map getNextItem(int index) throws CustomUIPartsException {
			Map returnVal = new HashMap();
			if (reachedEnd)
				return returnVal;
			
			int i=0;
			try {
				int type = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != type) {
					if (XmlPullParser.START_TAG == type) {
						if (isSelectedItem(parser)) {
							if (i == index) {
								returnVal = parser.getAttributeValues();
								parser.next();
								break;
							}
							i++;
						}
					} else if (XmlPullParser.END_TAG == type) {
						if (tagName.equals(parser.getName())) {
							reachedEnd = true;
							break;
						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnVal;
		}

		
		/**
		 * Moves the parser onto the next selected item without stepping off it, so the following
		 * getNextItem returns that same item. Unselected items passed on the way are consumed.
		 */
		public final boolean hasMoreItems() {
			boolean returnVal = false;	
			if (reachedEnd)
				return returnVal;
			
			try {
				int type = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != type) {
					if (XmlPullParser.START_TAG == type) {
						if (isSelectedItem(parser)) {
							returnVal = true;
							break;
						}
					} else if (XmlPullParser.END_TAG == type) {
						if (tagName.equals(parser.getName())) {
							reachedEnd = true;
							break;
						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnVal;
		}
		
		private boolean isSelectedItem(PullParserWrapper parser) throws XmlPullParserException {
			// The element must be named item. With no id list any item counts; otherwise its id
			// attribute must be in the list.
			String id = parser.getAttributeValue("id");
			if ("item".equals(parser.getName())) {
				if (null == ids || ids.contains(id)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Releases the parser opened by the constructor.
		 */
		public final void close() {
			if (null != parser) {
				parser.destroy();
			}
		}
	}
	
	/**
	 * Deletes the saved file if it exists; the temp file is left alone.
	 */
	public void destory()
	{
		File oldFile = null;
		if (null != fileName && (oldFile = new File(fileName)).exists()) {
			oldFile.delete();
		}
	}
}
