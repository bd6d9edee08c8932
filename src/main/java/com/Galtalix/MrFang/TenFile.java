/*
 * Maps each plist key to its string value; a repeated key keeps the last one.
 */
package com.Galtalix.MrFang;

import java.util.HashMap;

public class TenFile {
	HashMap<String, String> XmlData = new HashMap<String, String>();
	
	public void AddData(String name, String Data){
		XmlData.put(name, Data);
	}
	public String GetValueByName(String Name){
		return XmlData.get(Name);
	}
}
