/*
 * Single-method callback that hands a result string to its listener.
 */
package com.elvevik.net;

public interface TextCallback {
    void onResult(String text);
}
