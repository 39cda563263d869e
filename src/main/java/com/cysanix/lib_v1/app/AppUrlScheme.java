/*
 * Recognises app links by a case-insensitive prefix, splits the rest into a handler name and a
 * query string, decodes the query into a DataItemDetail, and calls the public static method of
 * that name on the callback class, found by reflection.
 */
package com.cysanix.lib_v1.app;

import android.app.Activity;

import com.cysanix.lib_v1.data.DataItemDetail;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * App links: job51book://home/NAME?k=v&... calls URLCallBack.NAME(DataItemDetail) with the decoded
 * values.
 */
public class AppUrlScheme {

    private static final String URI_PREFIX = "job51book://home/";
    private static final String CALLBACK_CLASS = "com.cysanix.settings.URLCallBack";

    public static boolean isAppNativeURI(String uri) {
        return uri != null && uri.toLowerCase().startsWith(URI_PREFIX);
    }

    /**
     * Returns the handler's answer; false for a link that is not an app link or names no handler.
     */
    public static boolean parserAppNativeURI(Activity activity, String uri) {
        if (!isAppNativeURI(uri)) {
            return false;
        }
        String rest = uri.substring(URI_PREFIX.length());
        int mark = rest.indexOf('?');
        String name = mark < 0 ? rest : rest.substring(0, mark);
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        DataItemDetail data = new DataItemDetail();
        try {
            if (mark >= 0) {
                for (String pair : rest.substring(mark + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    // Pairs with no "=" or an empty key are skipped; a later duplicate key
                    // overwrites the earlier value.
                    if (eq > 0) {
                        data.setStringValue(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            Method handler = Class.forName(CALLBACK_CLASS).getMethod(name, DataItemDetail.class);
            // A null or non-Boolean return counts as false.
            return Boolean.TRUE.equals(handler.invoke(null, data));
        } catch (NoSuchMethodException e) {
            AppUtil.error("AppUrlScheme", "no handler for " + uri);
        } catch (Exception e) {
            AppUtil.print(e);
        }
        return false;
    }
}
