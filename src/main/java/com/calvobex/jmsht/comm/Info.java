/*
 * Serializable holder built around either a string-keyed map or a string array; the index-based
 * methods need the array constructor, as infos stays null otherwise, while the keyed methods work
 * with either.
 */
package com.calvobex.jmsht.comm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Info implements Serializable{
	private static final long serialVersionUID = -3232370846081501026L;
	private Map<String, Object> map=new HashMap<String, Object>();
	private String[] infos;
	public Info(Map<String, Object> map){
		this.map=map;
	}
	public Info(String[] date){
		this.infos=date;
	}
	public void setItem(String key,Object obj){
		map.put(key, obj);
	}
	public Object getItem(String s){
		return map.get(s);
	}
	public void setItem(int i,String s){
		infos[i]=s;
	}
	public String getItem(int i){
		return infos[i];
	}
	public int getCount(){
		return infos.length;
	}
	public String[] getDate(){
		return infos;
	}
}
