package com.melveren.common;

public class StringUtil {
	/**
	 * 对长字符串处理,现实append
	 * @param instr 原字符串
	 * @param max 最大长度
	 * @param append  附加字符.
	 * @return 返回處理後的字符串
	 */
	public static String getLimitString(String instr,int max,String append) {
		// Double-width chars take two units of max; e.g. "abcdefgh", 6, "..." gives "abc...". A
		// null append just cuts at max.
		StringBuffer sb=new StringBuffer();
		int width=0;
		int maxBeforeAppend=max-(append==null?0:append.length());
		int toDelete=0;
		for(char c:instr.toCharArray()){
			if(isChinesrChar(c))
				width+=2;
			else
				width++;
			if(width>max){
				if(append!=null){
					if(toDelete>0){
						sb.delete(sb.length()-toDelete, sb.length());
					}
					sb.append(append);
				}
				break;
			}
			if(width>maxBeforeAppend)
				toDelete++;
			sb.append(c);
		}
		return sb.toString();
	}
	/**
	 * 判断一个字符是Unicode编码,还是中文
	 * @param ch 字符
	 * @return 如果是中文返回true,否则为false
	 */
	public static boolean isChinesrChar(char ch){
		// A char never exceeds 65535, so every char from 19968 up counts as double width.
		if(ch>=19968&&ch<=171941)
			return true;
		return false;
	}
}
