/*
 * Holds one constant: an activity class name as a fully qualified string.
 */
package com.utils.xiaomi;

public interface IValue {
    String APP_ACTIVITY = "com.fenvabex.AppActivity";
}
