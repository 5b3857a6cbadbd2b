/*
 * Static predicates that classify a device UID string by its first characters or by substrings it
 * contains. Each returns false for a null UID or one of four characters or fewer, even when those
 * characters would match. The checks are independent and case-sensitive, so one UID can satisfy
 * more than one predicate.
 */
package com.daldeVio;

public class CGI {
    /**
     * True for a UID longer than four characters that contains "h128" or "K001" anywhere or starts
     * with "0100"; "0100A" is true but "0100" alone is false.
     */
    public static Boolean isK1Device(String Uid){

        if(Uid!=null){
            if(Uid.length()>4){
                if(Uid.contains("h128") || (Uid.substring(0,4).equals("0100"))|| (Uid.contains("K001"))){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the first four characters are exactly "0107".
     */
    public static Boolean isK2Device(String Uid){

        if(Uid!=null){
            if(Uid.length()>4){
                if((Uid.substring(0,4).equals("0107"))){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the first four characters are exactly "0102".
     */
    public static Boolean isPt180HDevice(String Uid){
        if(Uid!=null){
            if(Uid.length()>4){
                if((Uid.substring(0,4).equals("0102"))){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * A two-character substring contains "gw" only when it equals "gw", so this is a lowercase
     * "gw" prefix test on a UID of five or more characters.
     */
    public static Boolean isPt180Device(String Uid){
        Boolean flag=false;
        if(Uid!=null){
            if(Uid.length()>4){
                if((Uid.substring(0,2).contains("gw"))){
                    flag=true;
                }

            }
        }
        return flag;
    }

    /**
     * True only when the first four characters are exactly "0104".
     */
    public static Boolean isDB20Device(String Uid){

        if(Uid!=null){
            if(Uid.length()>4){
                if((Uid.substring(0,4).equals("0104"))){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * The prefix is lowercase, so "010d..." matches but "010D..." does not.
     */
    public static Boolean isDB30Device(String Uid){

        if(Uid!=null){
            if(Uid.length()>4){
                if((Uid.substring(0,4).equals("010d"))){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the first four characters are exactly "0001".
     */
    public static boolean isIP116Device(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.substring(0, 4).equals("0001"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts any of the prefixes "0002", "0009" or "000f".
     */
    public static boolean isH4plusDevice(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.substring(0, 4).equals("0002")) || (Uid.substring(0, 4).equals("0009")) || (Uid.substring(0, 4).equals("000f"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts either the "0000" or the "000d" prefix.
     */
    public static boolean isAW1Device(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.substring(0, 4).equals("0000")) || (Uid.substring(0, 4).equals("000d")) ) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * "db" may appear anywhere, so a UID such as "0104db" also passes isDB20Device.
     */
    public static boolean isWDB70Device(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.contains("db"))||(Uid.substring(0, 4).equals("000a"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the first four characters are exactly "000p".
     */
    public static boolean isWDB80Device(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.substring(0, 4).equals("000p"))) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True only when the first four characters are exactly "1000".
     */
    public static boolean isWDC560(String Uid) {

        if (Uid != null) {
            if (Uid.length() > 4) {
                if ((Uid.substring(0, 4).equals("1000"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
