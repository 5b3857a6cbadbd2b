package com.selnevik.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * String conversions: lists to and from a stored string (a JSON array), decimal to and from
 * binary digit strings (the hub's weekday masks), and money amounts.
 */
public class StringUtils {

    /**
     * Writes the list as a JSON array string, e.g. ["gid1","gid2"].
     */
    public static String ListToString(List<?> list) {
        return new JSONArray(list).toString();
    }

    /**
     * Reads a string written by ListToString back into a list. Text that is not a JSON array gives
     * an empty list.
     */
    public static List<Object> StringToList(String str) {
        List<Object> list = new ArrayList<Object>();
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Decimal text to binary digits, e.g. "130" gives "10000010".
     */
    public static String setBigIntegerToString(String decimal) {
        return new BigInteger(decimal).toString(2);
    }

    /**
     * Binary digits to decimal text, e.g. "10000010" gives "130".
     */
    public static String setStringToBigInteger(String binary) {
        return new BigInteger(binary, 2).toString();
    }

    /**
     * An amount with two decimals, rounded half up, e.g. 4.5 gives "4.50".
     */
    public static String formatDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
