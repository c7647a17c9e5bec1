/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class Dict extends PListObject {

	private final NSDictionary dict;

	Dict(NSDictionary dict) {
		this.dict = dict;
	}

	/** The value under key, as text; null when the key is absent. */
	public Scalar getConfiguration(String key) {
		NSObject o = dict.objectForKey(key);
		return o == null ? null : new Scalar(o);
	}
}
