package com.fenvabex.network.interceptor;

/**
 *
 * 参数签名器
 *
 */
public interface ParamSigner {
    //需要子类实现
    String sign(byte[] content);
}
