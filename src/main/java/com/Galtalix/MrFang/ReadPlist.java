package com.Galtalix.MrFang;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2d.nodes.Director;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadPlist {
	
	private static ReadPlist mInstance = null;
	private HashMap<String, TenFile> PlistMap = new HashMap<String, TenFile>();
	
	private ReadPlist(){
	}
	
	public static ReadPlist getInstance(){
		if( mInstance == null ){
			mInstance = new ReadPlist();
		}
		return mInstance;
	}
	/**
	 * Results are cached by asset path under "effect/". A file that fails to load or parse gives
	 * null and is read again on a later call.
	 */
	public TenFile ReadXML(String plistName){
		String path = "effect/" + plistName ;
		TenFile file = PlistMap.get(path);
		if(file == null){
			file = new TenFile();
			try{
	            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = dFactory.newDocumentBuilder();
	            
	            AssetManager am = Director.me.getResources().getAssets();
	            InputStream in = am.open(path);
	            Document doc;
	            try {
	            	doc = builder.parse(in);
	            } finally {
	            	in.close();
	            }
	            Element root = doc.getDocumentElement();  
	            // Only the first dict element in document order is read.
	            NodeList nodeList = root.getElementsByTagName("dict");
	            Node dict = nodeList.item(0);

	            // children alternate whitespace/key/whitespace/value, so each entry spans 4 nodes
	            NodeList child = dict.getChildNodes(); 
	            // Starts at 1 to skip the leading whitespace node, with the key at i and the value
	            // at i+2. For example, i=1 reads nodes 1 and 3, and the next pass reads nodes 5
	            // and 7.
	            for (int i = 1; i < child.getLength(); i += 4){ 
	                Node nd = child.item(i); 
	                String key = nd.getFirstChild().getNodeValue(); 
	                nd = child.item( i + 2 ); 
	                String value = nd.getTextContent();
	                file.AddData(key, value);
	            } 
	        }
	        catch(Exception e){ 
				// Any parse or I/O failure drops what was read so far.
				Log.i("Error", "xml加载失败");
				file = null;
	        }
	        PlistMap.put(path, file);
		}
        return file;
	}
	public int IntValue(String Value){
		return Integer.valueOf(Value);
	}
	public float FloatValue(String Value){
		return Float.parseFloat(Value);
	}
}
