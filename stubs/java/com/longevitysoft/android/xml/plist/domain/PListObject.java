/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

/** A plist element: Array, Dict, or Scalar (any other value). */
public abstract class PListObject {

	static PListObject wrap(NSObject o) {
		if (o instanceof NSArray) {
			return new Array((NSArray) o);
		}
		if (o instanceof NSDictionary) {
			return new Dict((NSDictionary) o);
		}
		return o == null ? null : new Scalar(o);
	}
}
