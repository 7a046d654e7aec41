/*
 * Unlike DMHandler, the handler is given the key's name along with its parsed JsonArray.
 */
package com.telvilix.dm;

import com.google.gson.JsonArray;

/**
 * Receives a dm key whose value is an array.
 */
public interface DMJsonHandler {
    void handle(String key, JsonArray value);
}
