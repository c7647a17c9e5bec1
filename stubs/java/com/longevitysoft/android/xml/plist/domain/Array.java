/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;

public class Array extends PListObject {

	private final NSArray array;

	Array(NSArray array) {
		this.array = array;
	}

	public int size() {
		return array.count();
	}

	public PListObject get(int index) {
		return wrap(array.objectAtIndex(index));
	}
}
