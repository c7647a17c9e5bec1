/*
 * Declares an empty utility class with no members.
 */
package com.fenvabex.utils;

public class CellUtils {
}
