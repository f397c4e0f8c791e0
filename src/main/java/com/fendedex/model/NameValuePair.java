/*
 * An immutable name and value pair, usable anywhere HttpUtils takes a Map.Entry of strings.
 */
package com.fendedex.model;

import java.util.AbstractMap;

/**
 * One request parameter, name and value, as AccountApi lists them.
 */
class NameValuePair extends AbstractMap.SimpleImmutableEntry<String, String> {

    NameValuePair(String name, String value) {
        super(name, value);
    }
}
