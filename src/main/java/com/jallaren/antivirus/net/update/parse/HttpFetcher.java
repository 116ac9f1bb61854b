/*
 * Gathers each leaf element's text into the caller's values, as its parent does.
 */
package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

public class HttpFetcher extends ElementTextHandler
{
    public HttpFetcher(ContentValues values)
    {
        super(values);
    }
}
