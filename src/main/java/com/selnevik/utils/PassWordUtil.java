/*
 * Rates a password as Weak, Medium or Strong from its length and from how many of four ASCII
 * character kinds it uses.
 */
package com.selnevik.utils;

public class PassWordUtil {
    public static final String STRONG = "Strong";
    public static final String MEDIUM = "Medium";
    public static final String WEAK = "Weak";
    public static String getPwdSecurityLevel(String password) {
        String pwd_level = null;
        int pwLen = password.length();
        int Snumber = 0, Supper = 0, Slower = 0, Sother = 0, Score = 0;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                Snumber++;
            } else if (c >= 'A' && c <= 'Z') {
                Supper++;
            } else if (c >= 'a' && c <= 'z') {
                Slower++;
            } else if (c >= '!' && c <= '/' || c >= ':' && c <= '@' || c >= '[' && c <= '`' || c >= '{' && c <= '~') {
                Sother++;
            }
        }
        //求字符种数
        if (Snumber != 0) Score++;
        if (Supper != 0) Score++;
        if (Slower != 0) Score++;
        if (Sother != 0) Score++;

        // Under 12 chars, 1–2 kinds is Weak, 3 is Medium and 4 is Strong; "abc123" is Weak and
        // "Ab1!" is Strong.
        if (pwLen > 0 && pwLen<12) {
            switch (Score) {
                case 1:
                    pwd_level = WEAK;  //---弱
                    break;
                case 2:
                    pwd_level = WEAK; //---弱
                    break;
                case 3:
                    pwd_level = MEDIUM;   //---中
                    break;
                case 4:
                    pwd_level = STRONG;   //---强
                    break;
            }
        } else if (pwLen >= 12) {
            // At 12 or more chars, 1 kind is Weak, 2 is Medium and 3–4 is Strong; "abcdefgh1234"
            // is Medium.
            switch (Score) {
                case 1:
                    pwd_level = WEAK;  //---弱
                    break;
                case 2:
                    pwd_level = MEDIUM;  //---中
                    break;
                case 3:
                    pwd_level = STRONG;   //---强
                    break;
                case 4:
                    pwd_level = STRONG;   //---强
                    break;
            }
        }
        // An empty password, or one scoring 0 such as only spaces, returns null. A null password
        // throws NullPointerException at length().
        return pwd_level;
    }

}
