/*
 * Parses a response body into the subclass's type argument: String gets the raw text, and any
 * other class is read from JSON by Jackson.
 */
package com.fenvabex.network.callback;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.ResponseBody;

/**
 * 实体类的解析callback
 */

public abstract  class BeanCallback<T> extends Callback<T> {

  private ObjectMapper objectMapper;


  public BeanCallback() {
    this.objectMapper = new ObjectMapper();

  }

  @Override
  public T parseResponse(ResponseBody body)throws IOException {
    String string = body.string();
    // This needs a direct subclass that fixes T to a concrete class, for example new
    // BeanCallback<User>(){}.
    Class<T> tClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    if (tClass == String.class){
      return (T) string;
    }
    return objectMapper.readValue(string,tClass);
  }



}
