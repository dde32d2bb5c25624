/*
 * Builds an in-memory configuration tree from dotted keys and writes it as indented UTF-8 XML, in
 * the form MiniSAX.load parses: value elements carry a type attribute and an optional hide
 * attribute. Each node is a HashMap. Keys starting with '!' hold the tag name, a value count and
 * numbered value slots; every other key maps a child tag name to its child node. _nodes caches
 * each node by its dotted path, so repeated set calls reach an existing parent in one lookup. save
 * walks the tree recursively from _root.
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
 * ミニDOM
 */
class MiniDOM {
    public MiniDOM(){
        _root = newNode("configuration");
        _nodes = new HashMap();
        _nodes.put("root", _root);
    }
    
    /**
     * A null key or null value is ignored. For key "a.b.c" the value goes into node "a.b" under
     * the name "c"; a key with no dot goes into the root node.
     */
    public void set(String key, boolean hide, Object value){
        if(null == key || null == value){
            return;
        }
        HashMap node = getNode(key);
        if(null == node){
            return;
        }
        
        // 属性の設定
        int id = ((Integer)node.get("!values")).intValue();
        // Slots are numbered from 1. The count starts at NO_VALUE (0), so the first value gets id
        // 1, and writeValue reads ids 1 through the count. Setting the same key twice adds a
        // second slot instead of replacing the first.
        id++;
        String name = key.substring(key.lastIndexOf('.')+1);
        node.put("!name"+id, name);
        node.put("!hide"+id, hide ? Boolean.TRUE : Boolean.FALSE);
        node.put("!value"+id, value);
        node.put("!values", Integer.valueOf(""+id));
    }
    
    private HashMap getNode(String key){
        String prefix;
        // The parent path is everything before the last dot. A key like ".x" gives an empty path
        // and no tags, so this returns null and set stores nothing.
        int wk = key.lastIndexOf('.');
        if(-1 == wk){
            prefix = "root";
        } else {
            prefix = key.substring(0, wk);
        }
        HashMap node = (HashMap)_nodes.get(prefix);
        if(null != node){
            return node;
        }
        
        // '.'で分割
        ArrayList list = getTags(prefix);
        
        // タグの作成
        node = null;
        HashMap parent = _root;
        prefix = "";
        // Walks the path one tag at a time from the root. Any missing node is created, cached
        // under its full dotted path and linked into its parent; for "a.b" it checks "a" and then
        // "a.b".
        for(int i=0; i<list.size(); i++){
            String tag = (String)list.get(i);
            String key2 = prefix+tag;
            HashMap child = (HashMap)_nodes.get(key2);
            if(null == child){
                // 子タグが無い
                node = newNode(tag);
                _nodes.put(key2, node);
                parent.put(tag, node);
                child = node;
            }
            parent = child;
            prefix = key2+".";
        }
        return node;
    }
    
    private ArrayList getTags(String prefix){
        // '.'で分割
        StringTokenizer st = new StringTokenizer(prefix, ".");
        // StringTokenizer skips empty tokens, so "a..b" yields [a, b].
        ArrayList list = new ArrayList();
        while(st.hasMoreTokens()){
            String str = st.nextToken();
            list.add(str);
        }
        return list;
    }
    
    private HashMap newNode(String name){
        HashMap node = new HashMap();
        node.put("!name", name);
        node.put("!values", NO_VALUE);
        return node;
    }
    
    public void save(File f) throws FileNotFoundException, IOException {
        Writer writer = null;
        try {
            // FileOutputStream overwrites an existing file. The flush and close in finally swallow
            // their own errors, so an exception from writing is the one that propagates.
            writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(f), "UTF-8" ), 4096 );
            
            // 先頭
            writer.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n");
            
            // 全要素
            writeNode(writer, _root, 0);
            writer.flush();
        } finally {
            if(null != writer){
                try { writer.flush(); } catch(Exception e){}
                try { writer.close(); } catch(Exception e){}
            }
        }
    }
    private void writeNode(Writer writer, HashMap node, int level) throws IOException {
        String name = (String)node.get("!name");
        writeIndent(writer, level);
        writer.write("<");
        writer.write(name);
        writer.write(">\r\n");
        writeValue(writer, node, level+1);
        // Children are written after the node's own values, in HashMap iteration order, which need
        // not match the order in which they were created.
        Iterator it = node.keySet().iterator();
        for(;it.hasNext();){
            String key = (String)it.next();
            if(key.startsWith("!")){
                continue;
            }
            HashMap child = (HashMap)node.get(key);
            writeNode(writer, child, level+1);
        }
        writeIndent(writer, level);
        writer.write("</");
        writer.write(name);
        writer.write(">\r\n");
    }
    private void writeValue(Writer writer, HashMap node, int level) throws IOException {
        int max = ((Integer)node.get("!values")).intValue();
        for(int i=1; i<=max; i++){
            String name = (String)node.get("!name"+i);
            Boolean hide = (Boolean)node.get("!hide"+i);
            Object value = node.get("!value"+i);
            GlobalConfigurationSchema type = GlobalConfigurationSchema.toType(value);
            writeIndent(writer, level);
            writer.write("<");
            writer.write(name);
            writer.write(" type=\"");
            writer.write(type.getName());
            writer.write("\"");
            // Unboxes the stored flag; the hide attribute is written only when it is true, and
            // MiniSAX.load reads a missing one as false.
            if(hide){
                writer.write(" hide=\"");
                writer.write(hide.toString());
                writer.write("\"");
            }
            writer.write(">");
            writer.write(GlobalConfigurationSchema.toXMLString(type, value));
            writer.write("</");
            writer.write(name);
            writer.write(">\r\n");
        }
    }
    private void writeIndent(Writer writer, int level) throws IOException {
        for(int i=0; i<level; i++){
            writer.write("  ");
        }
    }
    
    
    private static final Integer NO_VALUE = Integer.valueOf("0");
    
    
    HashMap _root;
    HashMap _nodes;
    
}
