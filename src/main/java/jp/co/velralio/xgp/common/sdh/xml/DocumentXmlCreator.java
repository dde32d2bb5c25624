package jp.co.velralio.xgp.common.sdh.xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentContainer;
import jp.co.velralio.xgp.common.sdh.FileWrapper;
import jp.co.velralio.xgp.common.sdh.Property;

public class DocumentXmlCreator {
	
    private PrintWriter _writer;
    private DocumentContainer _doc;
    private static final String ENCODING = "UTF-8";

    // documentタグ内を出力。contentとpropertiesタグ両方の出力。
    public void init(DocumentContainer document, String path) throws IOException {
        _doc =  document;
        
        //XMLファイルの出力準備。
        _writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), ENCODING)));
        // プロローグを出力
        println("<?xml version='1.0' encoding='"+ENCODING+"' ?>");
        println("<document>");
    }

    // contentタグ内の処理順制御。
    public void writeXmlContent() {
        writeXmlContentStart();
        for (int sectionNumber = 1; sectionNumber <= _doc.getSectionCount(); sectionNumber++) {
            writeXmlSectionStart(sectionNumber); 
            try {
                Set<String> containsList =  _doc.getContainsRenditionTypes(sectionNumber);
                for (String renditionType : containsList) {
                    //renditionを表す情報を取得
                    FileWrapper file = _doc.getFile(sectionNumber, renditionType);
                    String filePath = file.getFilePath();
                    boolean inside = file.isInsideOfWorkarea();
                    Map properties = file.getProperties();
                    // 取得した情報でrenditionタグとproperty要素を書き込み。
                    writeXmlRendition(file.getRenditionType(), filePath, inside, properties);
                }
            } catch (DhException exp) {
                throw new RuntimeException(exp.getMessage() + " : " + sectionNumber + " section does not exist");
            }
            writeXmlSectionEnd();
        }
        writeXmlContentEnd();
    }

    public void writeXmlContentStart() {
        indent(2);
        println("<content>");
    }

    public void writeXmlContentEnd() {
        indent(2);
        println("</content>");
    }

    public void writeXmlSectionStart(int sectionNumber) {
        indent(3);
        print("<section number=\"");
        print(String.valueOf(sectionNumber));
        println("\">");
    }

    public void writeXmlSectionEnd() {
        indent(3);
        println("</section>");
    }

    public void writeXmlRendition(String type, String filePath, boolean inside,  Map hash ) {
        indent(4);
        print("<rendition type=\"");
        printEscaped(type);
        print("\" path=\"");
        printEscaped(filePath);
        print("\" inside=\"");
        print(String.valueOf(inside));
        println("\">");
        
        if (hash != null) {
            Iterator iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                Property prop = (Property)entry.getValue();
                String propName = prop.getPropName();
                String propVal = prop.getPropValue(0);
                indent(5);
                print("<"); print(propName); print(">");
                printEscaped(propVal);
                print("</");
                print(propName);
                println(">");
            }
        }
        indent(4);
        println("</rendition>");
    }

    public void writeXmlProperties() {
        indent(2);
        println("<properties>");
        Set<String> prefixSet = _doc.getPrefixSet();
        for (String prefix : prefixSet) {
            indent(3);
            print("<");
            print(prefix);
            println(">");
            //プロパティリスト全体を取得して、展開
            List properties = _doc.getProperties(prefix);
            if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                //プロパティ単位
                Property prop = (Property)properties.get(i);
                //プロパティ名取得
                String propName = prop.getPropName();
                //接頭辞の下に、プロパティ名のブロックを作成
                indent(4);
                print("<property id=\""); printEscaped(propName); println("\">");
                //プロパティに含まれる値のリストを全て取得して展開
                List valueList = prop.getPropValueList();
                //値リストからひとつずつ値を出して各値ごとのブロックを出力
                for (int j = 0; j < valueList.size(); j++) {
                    String value = (String)valueList.get(j);
                    indent(5);
                    print("<value>");printEscaped(value);println("</value>");
                }
                indent(4);
                println("</property>");
            }}
            indent(3);
            print("</"); print(prefix); println(">");
        }
        indent(2);
        println("</properties>");
    }

    /**
     * <p>
     * 永続化。ドキュメント要素を閉じてライターをクローズする。これ以上のアクセスは不可能。 <br>
     */
    public void persist() throws IOException {
        if (_writer != null) {
	        //ドキュメント要素をクローズ
	        println("</document>");
	        _writer.close();
	        _writer = null;
        }
        _doc = null;
    }

    /**
     * XMLの特殊文字、制御文字および'@'を実体参照に置き換えて出力する。
     */
    private void printEscaped(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            //ニモニックコードにマップ
            if( ch == '&' ){
                print( "&amp;" );
            }else if( ch == '>'){
                print( "&gt;" );
            }else if( ch == '<'){
                print( "&lt;" );
            }else if( ch == '"'){
                print( "&quot;" );
            }else if( ch == '\''){
                print( "&apos;" );
            }else if( ch < 0x20 || ch == '@' ){
                print("&#");  print(String.valueOf((int)ch));print(";");
            }else{            
                print(ch);
            }
        }
    }

    private void indent(int number) {
        for (int i = 1; i < number; i++) {
            //スペース2つ
            _writer.print("  ");
        }
    }

    private void print(char ch){
        _writer.print(ch);
    }

    private void print(String str){
        _writer.print(str);
    }

    private void println(String str){
        _writer.println(str);
    }
}
