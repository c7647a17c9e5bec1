/*
 * Relays an Rx stream to a Callback: each item goes to onSuccess, and errors go to onFailure and
 * then onComplete. The observer registers itself under its tag in the HttpUtils disposables map
 * and removes itself on error or completion.
 */
package com.fenvabex.network.callback;

import android.support.annotation.NonNull;

import com.fenvabex.network.http.HttpUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallbackObserver<T> extends DisposableObserver<T> {

  private Object mTag;

  private Callback<T> mCallback;


  public CallbackObserver(@NonNull Object tag, @NonNull Callback<T> callback) {
    this.mTag = tag;
    this.mCallback = callback;
    // Registration happens in the constructor, before any subscription, so the request can be
    // found by tag from the start.
    addDisposable();
  }


  public void addDisposable() {
    Map<Object, List<Disposable>> disposablesMap = HttpUtils.getInstance()
        .getDisposablesMap();
    List<Disposable> disposableList = disposablesMap.get(mTag);
    if (disposableList == null) {
      disposableList = new ArrayList<>();
      disposablesMap.put(mTag, disposableList);
    }
    disposableList.add(this);
  }

  public void removeDisposable() {
    Map<Object, List<Disposable>> disposablesMap = HttpUtils.getInstance()
        .getDisposablesMap();
    List<Disposable> disposableList = disposablesMap.get(mTag);
    // Removing under an unknown tag still creates an empty list for that tag.
    if (disposableList == null) {
      disposableList = new ArrayList<>();
      disposablesMap.put(mTag, disposableList);
    }
    disposableList.remove(this);

  }

  @Override
  protected void onStart() {
    super.onStart();
    mCallback.onStart();
  }

  @Override
  public void onNext(T t) {
    mCallback.onSuccess(t);
  }

  @Override
  public void onError(Throwable e) {
    // The observer is unregistered before the callback runs, and onComplete follows onFailure, so
    // callers get onComplete on both paths.
    removeDisposable();
    mCallback.onFailure(e);
    mCallback.onComplete();

  }

  @Override
  public void onComplete() {
    removeDisposable();
    mCallback.onComplete();
  }
}
