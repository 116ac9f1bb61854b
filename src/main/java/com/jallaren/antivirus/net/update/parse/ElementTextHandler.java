package com.jallaren.antivirus.net.update.parse;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puts the text of each element that holds no other element into the values, under the element's
 * name. The reply parsers are this handler over the caller's values.
 */
public class ElementTextHandler extends DefaultHandler
{
    protected final ContentValues values;

    private StringBuilder text;

    public ElementTextHandler(ContentValues values)
    {
        this.values = values;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (text != null)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (text != null)
            values.put(localName, text.toString().trim());
        text = null;
    }
}
