/*
 * Copies leaf element texts into the caller's values, exactly as the parent handler does.
 */
package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

public class ParseVersionInfo extends ElementTextHandler
{
    public ParseVersionInfo(ContentValues values)
    {
        super(values);
    }
}
