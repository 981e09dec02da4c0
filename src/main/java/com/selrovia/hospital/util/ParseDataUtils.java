/*
 * Decodes a JSON array string with Gson into a List of the given element class, building the
 * ArrayList<T> type at run time.
 */
package com.selrovia.hospital.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParseDataUtils {

	public static <T> List<T> parse(String str, Class<T> clazz){
		// Dates in the JSON are read with the pattern "MMM dd, yyyy h:mm:ss a" unless a caller
		// gives another.
		return parse(str, clazz,"MMM dd, yyyy h:mm:ss a");
	}

	public static <T> List<T> parse(String str, Class<T> clazz, String dateFormat) {
		List<T> list = null;
		try{
			Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
			// If fromJson throws, the stack trace is printed and this empty list is returned.
			list = new ArrayList<T>();
			Type mySuperClassType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
					clazz);
			list = gson.fromJson(str, mySuperClassType);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return list;
	}
}
