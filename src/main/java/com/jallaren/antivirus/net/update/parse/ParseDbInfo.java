/*
 * Puts leaf element texts into the given values, unchanged from the parent handler.
 */
package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

public class ParseDbInfo extends ElementTextHandler
{
    public ParseDbInfo(ContentValues values)
    {
        super(values);
    }
}
