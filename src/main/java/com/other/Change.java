package com.other;

import java.math.BigDecimal;

public class Change {
	public static String change_time(String time){
		// Null or empty yields "00"; otherwise the 点 and 分 markers are removed and a lone
		// remaining character is zero-padded, so "5分" becomes "05".
		if(time==null||time.equals("")){
			time="00";
		}else{
			time=time.replaceAll("点", "");
			time=time.replaceAll("分","");
			if(time.length()<2){
		     	time="0"+time;
			}
		}
		return time;
	}
	
	public static String changeNull(String str){
		if(str==null||str.equals("null")){
			str="";
		}
		return str;
	}
	// cuts the decimal text of the result to at most 10 characters
	public static double calculateAdd(double m,double n) throws Exception{
			double o=m+n;
			String o1=BigDecimal.valueOf(o).toPlainString();
			// This truncates rather than rounds, so 12.3456789012 becomes 12.3456789.
			if(o1.length()>9){
				o1=o1.substring(0, 10);
			}
			return Double.parseDouble(o1);
	}
	
	// cuts the decimal text of the result to at most 9 characters
	public static double calculateJf(double m,double n) throws Exception{
			double o=m-n;
			String o1=BigDecimal.valueOf(o).toPlainString();
			if(o1.length()>8){
				o1=o1.substring(0, 9);
			}
			return Double.parseDouble(o1);
	}
}
