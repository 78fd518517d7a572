/*
 * Has no setters, so instances are filled field by field by the JSON library; T is the payload
 * type each API method names.
 */
package com.elvevik.data.procotol;

/**
 * Reply envelope with a payload: code 200 means success, msg is the server's text, and data may be
 * null when the code is not 200.
 */
public class BaseResp<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
