/*
 * Parses an HTML string into styled text, using the mode-taking fromHtml on API 24 and later and
 * the older overload below that. Any exception is printed and yields null, so callers must handle
 * a null result.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;


public class HtmlUtils {



    public static Spanned toSpanned(String htmlString) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(htmlString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
