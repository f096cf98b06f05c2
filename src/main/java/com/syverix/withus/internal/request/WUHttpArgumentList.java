/*
 * Holds the ordered key/value arguments for one request and turns them into a URL-encoded query
 * string. Each new list starts with six standard arguments: platform, library version, app id, app
 * version, distribution type and device language. Callers add more with put. The request class
 * then sends the list either as a query string or as a form body.
 */
package com.syverix.withus.internal.request;

import com.google.api.client.escape.PercentEscaper;
import com.syverix.withus.internal.WUInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WUHttpArgumentList {
    /**
     * List order is kept, so the arguments are encoded in the order they were added.
     */
    private ArrayList<NameValuePair> mArguments = new ArrayList<NameValuePair>();

    public WUHttpArgumentList() {
        put("platform", "android");
        put("withus-version", WUInternal.getVersion());
        put("app-id", WUInternal.instance().getAppId());
        put("app-version", WUInternal.instance().getAppVersion());
        put("app-dist-type", WUInternal.instance().getAppDistType());
        // The language comes from the default Locale when the list is built, so a later locale
        // change does not affect an existing list.
        put("app-language", Locale.getDefault().getLanguage());
    }

    public List<NameValuePair> getArguments() {
        // Returns the live list, so changes made by the caller change what is sent.
        return mArguments;
    }

    public void put(String key, String value) {
        // Appends without checking, so a repeated key is sent more than once.
        mArguments.add(new BasicNameValuePair(key, value));
    }

    /**
     * @param arguments HTTP query arguments to serialize into a string
     * @return A string containing the URL-encoded key-value arguments
     */
    private String getArgumentsString(List<NameValuePair> arguments) {
        // "-_.*" are left unescaped, and spaces become '+'.
        PercentEscaper pe = new PercentEscaper("-_.*", true);
        StringBuilder sb = null;
        // Joins the pairs with '&'. For example, (q, "a b&c") then (n, "1") gives "q=a+b%26c&n=1".
        for (NameValuePair arg : arguments) {
            if (sb == null) {
                sb = new StringBuilder();
            } else {
                sb.append('&');
            }
            sb.append(pe.escape(arg.getName()));
            sb.append('=');
            // A null value still writes "name=", with nothing after the equals sign.
            if (arg.getValue() != null) {
                sb.append(pe.escape(arg.getValue()));
            }
        }
        // An empty list gives null instead of an empty string, and callers use that to leave out
        // the '?'.
        return sb == null ? null : sb.toString();
    }

    public String getArgumentsString() {
        return getArgumentsString(getArguments());
    }

}
