/*
 * Stores leaf element texts under their element names in the supplied values.
 */
package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

public class ParseServerInfo extends ElementTextHandler
{
    public ParseServerInfo(ContentValues values)
    {
        super(values);
    }
}
