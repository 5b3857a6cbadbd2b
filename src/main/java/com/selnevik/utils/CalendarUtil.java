/*
 * Rebuilds a serial string: its first four characters stay as they are, and six later characters
 * are turned into values 0-35, shifted, packed into one base-36 number and written back as six
 * lowercase digits.
 */
package com.selnevik.utils;

public class CalendarUtil {
	
	private static String X36 = "0123456789abcdefghijklmnopqrstuvwxyz";
	
	/**
	 * Digits come out least significant first and are prepended, then the result is left-padded to
	 * six places; e.g. 37 gives "11", which becomes "000011".
	 */
	private static String ConvertTo36(int val) {
		String result = "";
		char[] x36Array = X36.toCharArray();
		while (val >= 36) {
			result = x36Array[val % 36] + result;
			val /= 36;
		}
		
		if (val >= 0) {
			result = x36Array[val] + result;
		}
		
		while (result.length() < 6) {
			StringBuilder sb = new StringBuilder(result);
			sb.insert(0, "0");
			result = sb.toString();
		}
		
		return result;
	}
	
	/**
	 * Lowercase letters and any other character give 0; e.g. 'C' gives 12.
	 */
	public static char SNTransCharToVal(char c) {
		char value = 0;
		if (c >= '0' && c <= '9') {
			value = (char) (c - 0x30);
		}
		else if (c <= 'Z' && c >= 'A') {
			value = (char) (c - 0x41 + 0x0a);
		}

		return value;
	}
	
	public static String DecodeSN(String pSN) {
		char[] ch = pSN.toCharArray();
		int result = 0;
		char c = 0;
		// pSN needs at least 13 characters; each step adds a fixed offset modulo 36, so a '2' here
		// gives (2+34)%36 = 0.
		c = (char) ((SNTransCharToVal(ch[7]) + 34) % 36);
		result += c;
		c = (char) ((SNTransCharToVal(ch[12]) + 10) % 36);
		result = result * 36 + c;
		c = (char) ((SNTransCharToVal(ch[6]) + 21) % 36);
		result = result * 36 + c;
		c = (char) ((SNTransCharToVal(ch[8]) + 30) % 36);
		result = result * 36 + c;
		c = (char) ((SNTransCharToVal(ch[11]) + 25) % 36);
		result = result * 36 + c;
		c = (char) ((SNTransCharToVal(ch[9]) + 4) % 36);
		result = result * 36 + c;
	
		return String.valueOf(ch[0]) + String.valueOf(ch[1])
				+ String.valueOf(ch[2]) + String.valueOf(ch[3])
				+ ConvertTo36(result).toString();
	}

}
