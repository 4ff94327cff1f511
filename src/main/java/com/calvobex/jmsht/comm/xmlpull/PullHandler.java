/*
 * Turns an XML string into a list of Info records with a pull parser: an element named pack opens
 * a new map-backed Info, each element listed in node inside it stores its text under its own tag
 * name, and the closing pack tag appends the record. The list is made at START_DOCUMENT, so a
 * document with no pack elements gives an empty list, while a parser that cannot be created leaves
 * it null.
 */
package com.calvobex.jmsht.comm.xmlpull;

import com.calvobex.jmsht.comm.Info;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullHandler {
	public static ArrayList<Info> URLReadXmlByPull(String xmlStr,String[] node,String pack) {
	    ArrayList<Info> files = null;
	    Info fi=null;
	    InputStream is = null;
	    is = new ByteArrayInputStream(xmlStr.getBytes());
	    try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(is, "UTF-8");
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:
	                    files = new ArrayList<Info>();
	                    break;
	                case XmlPullParser.START_TAG:
	                	if(pack.equals(name)){
		                	fi=new Info(new HashMap<String, Object>());
		                }
	                	for(int i=0;i<node.length;i++){
	                		// The fi check keeps field tags outside a pack element from being
	                		// read; nextText leaves the parser on the field's end tag, which the
	                		// next() call below steps past.
	                		if(node[i].equals(name) && fi!=null){
	                			try {
	                				if(name.equals("inttype")){
	                					fi.setItem(name,parser.nextText());}
	                				else{
	                					fi.setItem(name, parser.nextText());}
	                			} catch (IOException e) {
	                				e.printStackTrace();}
	                		}
	                	}
	                    break;
	                case XmlPullParser.END_TAG:
	                	 // Appending and then clearing fi means field tags after this point are
	                	 // ignored until another pack element opens.
	                	 if(pack.equals(name)){
	                		 files.add(fi);
	                		 fi=null;
	                	 }
	                	 break;
	                 }
	            try {
	                eventType = parser.next();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    } catch (XmlPullParserException e) {
	         e.printStackTrace();
	    }
	    return files;
	}

}
