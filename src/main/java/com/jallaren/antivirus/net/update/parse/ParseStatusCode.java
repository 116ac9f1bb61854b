package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

import org.xml.sax.SAXException;

/** Reads only the reply type, the Command element, then stops the parse with ParseStopException. */
public class ParseStatusCode extends ElementTextHandler
{
    public ParseStatusCode()
    {
        super(new ContentValues());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (values.containsKey("Command"))
            throw new ParseStopException();
    }

    /** The reply type; a reply without one is server info (-1). */
    public int getCommand()
    {
        return values.containsKey("Command") ? Integer.parseInt(values.getAsString("Command")) : -1;
    }
}
