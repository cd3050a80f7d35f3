/*
 * Reads HTTP request parameters and cookies, and falls back to a default when a value is absent or
 * unusable.
 */
package com.melveren.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.WebUtils;

public class ParamUtil {
	public static String getString(HttpServletRequest request,String name,String defaultVal){
		String v=request.getParameter(name);
		if(v==null||v.isEmpty())
			return defaultVal;
		return v;
	}
	public static String getString(HttpServletRequest request,String name){
		return getString(request,name,"");
	}
	public static int getInt(HttpServletRequest request,String name){
		return getInt(request,name,0);
	}
	public static int getInt(HttpServletRequest request,String name,int defaultVal){
		String v=request.getParameter(name);
		if(v==null||v.isEmpty()){
			return defaultVal;
		}
		// Only plain digit strings parse, so "-5", "+5" or "1.0" yield the default; a digit string
		// beyond int range, like 3000000000, makes parseInt throw NumberFormatException.
		boolean find=false;
		for(char c:v.toCharArray()){
			if(c<'0'||c>'9'){
				find=true;
				break;
			}
		}
		if(!find) {
			return Integer.parseInt(v);
		}
		return defaultVal;

	}
	/**
	 * Returns null when the request has no cookie of that name.
	 */
	public static String getCookieVal(HttpServletRequest request,String name){
		Cookie ck=WebUtils.getCookie(request,name);
		if(ck==null){
			return null;
		}
		return ck.getValue();
	}

}
