/*
 * Converts strings to numbers and dates, and dates back to strings, printing any parse failure
 * through AppUtil and returning a fallback value instead of throwing. Date parsing tries the given
 * pattern, then yyyy-MM-dd, then yyyy-MM, before using a caller-supplied default. Each call builds
 * its own SimpleDateFormat with the US locale, so no formatter state is shared between calls.
 */
package com.cysanix.lib_v1.misc;

import com.cysanix.lib_v1.app.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCoreUtil {

    /**
     * Null, empty, unparsable or out-of-range input all yield 0, so a genuine "0" cannot be told
     * apart from a failure; for example "3000000000" overflows int and returns 0.
     */
    public static int strToInt(String str) {
        int res = 0;

        try {
            if(str!=null && str!="") {
                res = Integer.parseInt(str);
            }
        } catch(Exception ex) {
            AppUtil.print(ex);
        }

        return res;
    }


    /**
     * Same fallback rules as strToInt, with the long range.
     */
    public static long strToLong(String str) {
        long res = 0L;

        try {
            if(str!=null && str!="") {
                res = Long.parseLong(str);
            }
        } catch(Exception ex) {
            AppUtil.print(ex);
        }

        return res;
    }



    public static double strToDouble(String str) {
        double res = 0.0d;

        try {
            if(str!=null && str!="") {
                res = Double.parseDouble(str);
            }
        } catch(Exception ex) {
            AppUtil.print(ex);
        }

        return res;
    }


    /**
     * replace_string is a regex replacement template, so "$1" inserts group 1 and a literal dollar
     * sign or backslash must be escaped; for example ("a1b22", "\\d+", "#") gives "a#b#".
     */
    public static String PatternReplace(String source_string, String pattern_string, String replace_string) {
        String res = source_string;

        try {
            StringBuffer sbOut = new StringBuffer();

            Pattern pattern = Pattern.compile(pattern_string);
            Matcher matcher = pattern.matcher(source_string);

            while (matcher.find()) {
                matcher.appendReplacement(sbOut, replace_string);

            }

            // Copies the text after the last match; without it any trailing text would be dropped.
            matcher.appendTail(sbOut);

            res = sbOut.toString();
        } catch(Exception ex) {
            // on any failure the source string is returned unchanged
            AppUtil.print(ex);
        }

        return res;
    }

    public static Date StringToDate(String strDate) {
        // With no default given, a null string yields the current time.
        return StringToDate(strDate, null, new Date());
    }

    public static Date StringToDate(String strDate, Date defaultReturn) {
        return StringToDate( strDate, null, defaultReturn);
    }

    public static Date StringToDate(String strDate, String strFormatter, Date defaultReturn) {

        if(strFormatter==null) strFormatter = "";
        strFormatter = strFormatter.trim();
        if(strFormatter.length()<1) {
            strFormatter = "yyyy-MM-dd HH:mm:ss";
        }

        Date dateRes = null;
        if(strDate==null) {
            // The default may itself be null when a caller passes null.
            dateRes = defaultReturn;
        } else {
            try {
                SimpleDateFormat sf = new SimpleDateFormat(strFormatter, Locale.US);
                dateRes = sf.parse(strDate);
            } catch(Exception formatError){
                AppUtil.print(formatError);

                // 給詭異格式補救
                try {
                    // A string holding only a day, which the default pattern rejects, is parsed
                    // here.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    dateRes = sf.parse(strDate);
                } catch(Exception dayFormatError){
                    AppUtil.print(dayFormatError);
                    // 給詭異格式補救
                    try {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM", Locale.US);
                        dateRes = sf.parse(strDate);
                    } catch(Exception monthFormatError){
                        AppUtil.print(monthFormatError);
                        dateRes = defaultReturn;
                    }
                }
            }
        }

        return dateRes;
    }


    public static String DateToString() {
        return DateToString(null, null);
    }

    public static String DateToString(Date inputDate) {
        return DateToString(inputDate, null);
    }

    public static String DateToString(Date inputDate, String strFormatter) {

        // Formatting a null date formats the current time.
        if(inputDate==null) {
            inputDate = new Date();
        }

        if(strFormatter==null) strFormatter = "";
        strFormatter = strFormatter.trim();
        if(strFormatter.length()<1) {
            strFormatter = "yyyy-MM-dd HH:mm:ss";
        }

        // Locale.US keeps month and day names in English whatever the device locale is.
        SimpleDateFormat sf = new SimpleDateFormat(strFormatter, Locale.US);
        return sf.format(inputDate);
    }



}
