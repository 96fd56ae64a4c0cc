/*
 * Reads values from an XML file into a semicolon-separated string and writes text to files.
 * ReadXML parses the file with DOM and visits each element with the given tag. For each one it
 * collects either all child elements as name=value or the first child named nodeAttribute. Write
 * replaces a file's contents with the given text. writeXml builds a fixed sample document as a
 * string.
 */
package com.talrilio.tsd.android.function;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class xmlFile {

	public static String ReadXML(String file,String nodeItem,String nodeAttribute) throws Exception {
		String str = "";
		try {
			Element root = null;
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			File xmlFile = new File(file);
			root = builder.parse(xmlFile).getDocumentElement();
			// Matches elements at any depth below the root, not only direct children.
			NodeList root_list = root.getElementsByTagName(nodeItem);
			for(int i=0;i<root_list.getLength();i++){
				Element node = (Element)root_list.item(i);
				Node lchild = node.getFirstChild();
				while(lchild!=null){
					// With no child name given, every element child is emitted; e.g.
					// <item><a>1</a><b/></item> yields "a=1;b=;".
					if(nodeAttribute==null||nodeAttribute.equals(""))
					{
						if(lchild.getNodeType()==Node.ELEMENT_NODE){
							if(lchild.getFirstChild()!=null)
								str += lchild.getNodeName()+"="+lchild.getFirstChild().getNodeValue()+";";
							else
								str += lchild.getNodeName()+"=;";
						}
						lchild = lchild.getNextSibling();
					}
					else
					{
						// Per matching element, the first named child with content is taken and
						// break ends the scan. An empty one appends ";" and the scan goes on.
						if(lchild.getNodeName().equals(nodeAttribute))
						{
							if(lchild.getFirstChild()==null)
							{
								str += ";";
								lchild = lchild.getNextSibling();
								continue;
							}
							str += lchild.getFirstChild().getNodeValue()+";";
						}else{
							lchild = lchild.getNextSibling();
							continue;
						}
						break;
					}
				}
			}
			
			// Drops the trailing ";", so two values give "1;2".
			if(str.length()>0){
				str = str.substring(0,str.length()-1);
			}
			
			return str;
		} catch (Exception e) {
			// After a parse or I/O failure, the text gathered so far is returned with its trailing
			// ";" still on.
			e.printStackTrace();
		}
		return str;
	}
	// 写xml文件
		private String writeXml() {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "blog");
				serializer.attribute("", "number", String.valueOf(1));

				serializer.startTag("", "message");
				serializer.attribute("", "date", "2009-09-23");

				serializer.startTag("", "title");
				serializer.text("Android XML");
				serializer.endTag("", "title");

				serializer.startTag("", "url");
				serializer.text("http:// www.moandroid.com/?p=508");
				serializer.endTag("", "url");

				serializer.endTag("", "message");
				serializer.endTag("", "blog");
				serializer.endDocument();
				return writer.toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		//将数据写入txt或xml文件中
		public boolean Write(String path,String txt){
			try {
				File f = new File(path);
				if(!f.exists())
				{
					f.createNewFile();
				}
				FileInputStream fin = new FileInputStream(f);				
				// Opening this stream truncates the file, so the text replaces the old content
				// instead of appending to it.
				FileOutputStream fout = new FileOutputStream (f);
				fout.write(txt.getBytes());				
				fout.close();
				fin.close();
				return true;
			 } catch(FileNotFoundException e0) {
				 return false;
			}
			 catch (IOException e) {
				return false;
			}
		}


}
