/*
 * Holds named objects for single retrieval: get removes the entry as it returns it, just like
 * remove and getAndRemove, and the map is created on the first put.
 */
package com.brivatia.sunlogin.system;

import java.util.HashMap;

public class ObjectMap {
	private HashMap<String, Object> mMap;
	
	public Object put(String key, Object value){
		if(mMap==null)
			mMap = new HashMap<String, Object>();
		return mMap.put(key, value);
	}
	
	public Object get(String key){
		if(mMap!=null){
			return mMap.remove(key);
		}
		return null;
	}
	
	public Object remove(String key){
		if(mMap!=null){
			return mMap.remove(key);
		}
		return null;
	}

	public Object getAndRemove(String key){
		return remove(key);
	}

}
