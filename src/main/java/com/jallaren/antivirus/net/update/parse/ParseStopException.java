package com.jallaren.antivirus.net.update.parse;

import org.xml.sax.SAXException;

/** Thrown by ParseStatusCode to end a parse once the reply type is read. */
public class ParseStopException extends SAXException
{
    public ParseStopException()
    {
        super("Command read");
    }
}
