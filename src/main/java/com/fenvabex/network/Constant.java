/*
 * Holds the signature header name and the content-type strings used for network requests.
 */
package com.fenvabex.network;

public class Constant {
    //网络请求
    public static final String SIGNTURE_KEY_NAME = "Signature-key";
    /**
     * These are standard MIME types for form, JSON, XML and raw byte bodies.
     */
    public static final String HTTP_CONTENT_TYPE_URL_ENCODE = "application/x-www-form-urlencoded";
    public static final String HTTP_CONTENT_TYPE_JSON = "application/json";
    public static final String HTTP_CONTENT_TYPE_XML = "application/xml";
    public static final String HTTP_CONTENT_TYPE_STREAM = "application/octet-stream";
}
