package com.renrafen.lib.net;

/**
 * HTTP request methods NetManager sends.
 */
public enum Method {
    /**
     * requestBytes sends method.name(), so every constant must be a valid HTTP verb.
     */
    GET
}
