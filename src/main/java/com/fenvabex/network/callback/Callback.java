package com.fenvabex.network.callback;

import okhttp3.ResponseBody;

/**
 * Callback to listen to Network Request.
 * <p>
 * param <T> Type of callback data.
 */

public abstract class Callback<T> {

  /**
   * Method to be exetuted when Network Request is completed.
   * <p>
   * param result The data return from Network Request.
   */
  public abstract void onSuccess(T result);

  /**
   * Method to be exetuted when Network Request has error.
   * <p>
   * param t The exception from Network Request.
   */
  public abstract void onFailure(Throwable t);

  /**
   * Converts the raw response body into T. Subclasses may throw when the body cannot be read or
   * mapped.
   */
  public abstract T parseResponse(ResponseBody body) throws Exception;


  /**
   * Optional hooks with empty defaults; override only the ones needed.
   */
  public void onStart() {
  }

  public void onUpProgress(float upProgress, long total) {

  }

  public void onDownProgress(float downProgress, long total) {

  }

  public void onComplete() {
  }


}
