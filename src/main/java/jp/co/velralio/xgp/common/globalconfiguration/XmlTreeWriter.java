/*
 * Builds an in-memory tree from dotted keys and writes it as indented UTF-8 XML under a
 * configuration root element. Each node is a HashMap holding its element name under !name, a value
 * count under !values, and numbered !nameN, !hideN and !valueN entries; child nodes sit under
 * their plain segment name, which is how writeNode tells them apart. nodesByPath indexes nodes by
 * dotted path, with the root under "root", so addValue reuses branches it has already built.
 * Callers add every value first and then call writeFile.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Converter for map of map structure from Map and export the file in a tree
 * structure format.<br>
 * 
 * 
 */
final class XmlTreeWriter {

	/**
	 * Shared starting count for every new node; addValue stores a new Integer rather than changing
	 * this one.
	 */
	private static final Integer ZERO_VALUE = Integer.valueOf("0");

	private HashMap root = createNode("configuration");

	private HashMap nodesByPath = new HashMap();

	public XmlTreeWriter() {
		nodesByPath.put("root", root);
	}

	/**
	 * Add value and attribute.
	 * 
	 * @param name
	 *            value name
	 * @param hiddenFlag
	 *            flag whether value is hidden
	 * @param value
	 *            value itself
	 */
	public final void addValue(final String name, final boolean hiddenFlag,
			final Object value) {
		String path;
		HashMap parent = null;

		if ((null == name) || (null == value)) {
			return;
		}

		// The part before the last dot is the parent path: "net.proxy.port" goes to node net.proxy
		// with value name port, and a name with no dot goes to the root.
		int i = name.lastIndexOf('.');

		if (-1 == i) {
			path = "root";
		} else {
			path = name.substring(0, i);
		}

		parent = (HashMap) nodesByPath.get(path);

		if (null == parent) {
			// Missing branches are created one segment at a time; StringTokenizer skips empty
			// segments, so "a..b" walks a then b.
			StringTokenizer st = new StringTokenizer(path, ".");
			ArrayList array = new ArrayList();

			while (st.hasMoreTokens()) {
				array.add(st.nextToken());
			}

			// h holds the node most recently created on the way down
			HashMap h = null;
			parent = root;
			String currenttext = "";

			for (int si = 0; si < array.size(); si++) {
				String tn = (String) array.get(si);
				String m = currenttext + tn;
				HashMap node = (HashMap) nodesByPath.get(m);

				if (null == node) {
					h = createNode(tn);
					nodesByPath.put(m, h);
					parent.put(tn, h);
					node = h;
				}

				parent = node;
				currenttext = m + ".";
			}

			// h is the last node created, which is the target because the full path was absent
			// from nodesByPath; it stays null only if every segment already existed, and the value
			// is then dropped below.
			parent = h;
		}

		if (null == parent) {
			return;
		}

		// Value slots are numbered from 1: the first value in a node is stored as !name1, !hide1
		// and !value1 and sets !values to 1.
		int u = (Integer) parent.get("!values");
		u++;

		String valName = name.substring(name.lastIndexOf('.') + 1); // 値名
		parent.put("!name" + u, valName);
		parent.put("!hide" + u, hiddenFlag ? Boolean.TRUE : Boolean.FALSE);

		parent.put("!value" + u, value); // 値
		parent.put("!values", Integer.valueOf(u + "")); // 値の数
	}

	private static HashMap createNode(final String name) {
		HashMap n;

		n = new HashMap();
		n.put("!name", name);
		n.put("!values", ZERO_VALUE);

		return n;
	}

	/**
	 * Write XML file.
	 * 
	 * @param f
	 *            file handle to write
	 * @throws FileNotFoundException
	 *             throws when the file cannot be found (or created)
	 * @throws IOException
	 *             throws when the file cannot be written
	 */
	public final void writeFile(final File f) throws FileNotFoundException,
			IOException {

		Writer bw = null;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f), "UTF-8"), 4096);
			bw.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n");

			writeNode(bw, root, 0);
			bw.flush();

		} finally {
			// Flush and close errors are swallowed so they cannot mask an exception thrown while
			// writing.
			if (null != bw) {
				try {
					bw.flush();
				} catch (Exception e2) {
				}
				try {
					bw.close();
				} catch (Exception e2) {
				}
				bw = null;
			}
		}
	}

	/**
	 * Writes the node's own values first, then its child nodes one level deeper; the child order
	 * follows HashMap iteration and is not fixed.
	 */
	private void writeNode(final Writer bw, final HashMap current,
			final int depth) throws IOException {

		String name = (String) current.get("!name");
		writeIndent(bw, depth);
		bw.write("<");
		bw.write(name);
		bw.write(">\r\n");

		int dep = depth + 1;

		int vnum = ((Integer) current.get("!values")).intValue();

		for (int x = 1; x <= vnum; x++) {
			String xname = (String) current.get("!name" + x);
			Boolean hide = (Boolean) current.get("!hide" + x);
			Object value = current.get("!value" + x);
			GlobalConfigurationSchema type = GlobalConfigurationSchema
					.toType(value);
			writeIndent(bw, dep);
			bw.write("<");
			bw.write(xname);
			bw.write(" type=\"");
			bw.write(type.getName());
			bw.write("\"");

			// The hide attribute is written only for hidden values.
			if (hide.booleanValue()) {
				bw.write(" hide=\"");
				bw.write(hide.toString());
				bw.write("\"");
			}

			bw.write(">");
			bw.write(GlobalConfigurationSchema.toXMLString(type, value));
			bw.write("</");
			bw.write(xname);
			bw.write(">\r\n");
		}

		Iterator ex = current.keySet().iterator();
		String key;

		while (ex.hasNext()) {
			key = (String) ex.next();

			// Keys without the ! prefix are child nodes.
			if (!key.startsWith("!")) {
				HashMap child = (HashMap) current.get(key);
				writeNode(bw, child, depth + 1);
			}
		}

		writeIndent(bw, depth);
		bw.write("</");
		bw.write(name);
		bw.write(">\r\n");
	}

	/**
	 * Indents by two spaces per depth level.
	 */
	private static void writeIndent(final Writer bw, final int level)
			throws IOException {

		for (int i = 0; i < level; i++) {
			bw.write("  ");
		}
	}

}
