/*
 * Collects each leaf element's trimmed text into the caller's values, with no extra behaviour.
 */
package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

public class ParsePromptInfo extends ElementTextHandler
{
    public ParsePromptInfo(ContentValues values)
    {
        super(values);
    }
}
