/*
 * Stand-in for the database's JDBC driver: a pull parser over JSON text, on Jackson's streaming
 * parser.
 */
package com.yashandb.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

public class YasonParser implements AutoCloseable {
    public enum Event {
        START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, KEY_NAME, VALUE_STRING, VALUE_NUMBER, VALUE_TRUE,
        VALUE_FALSE, VALUE_NULL
    }

    private final JsonParser parser;
    private JsonToken peeked;

    YasonParser(Reader reader) {
        try {
            parser = AbstractYasonValue.MAPPER.getFactory().createParser(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean hasNext() {
        try {
            if (peeked == null) {
                peeked = parser.nextToken();
            }
            return peeked != null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Event next() {
        if (!hasNext()) {
            throw new IllegalStateException("No more JSON events");
        }
        JsonToken token = peeked;
        peeked = null;
        switch (token) {
            case START_OBJECT:
                return Event.START_OBJECT;
            case END_OBJECT:
                return Event.END_OBJECT;
            case START_ARRAY:
                return Event.START_ARRAY;
            case END_ARRAY:
                return Event.END_ARRAY;
            case FIELD_NAME:
                return Event.KEY_NAME;
            case VALUE_STRING:
                return Event.VALUE_STRING;
            case VALUE_TRUE:
                return Event.VALUE_TRUE;
            case VALUE_FALSE:
                return Event.VALUE_FALSE;
            case VALUE_NULL:
                return Event.VALUE_NULL;
            default:
                return Event.VALUE_NUMBER;
        }
    }

    /**
     * Reads the object whose START_OBJECT next() has just returned.
     */
    public YasonObject getObject() {
        try {
            return new YasonObject(AbstractYasonValue.MAPPER.readTree(parser));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            parser.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
