/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSObject;
import com.dd.plist.NSString;

/** A string, integer, real, true/false or date value; getValue gives its text. */
public class Scalar extends PListObject {

	private final String value;

	Scalar(NSObject o) {
		value = o instanceof NSString ? ((NSString) o).getContent() : o.toString();
	}

	public String getValue() {
		return value;
	}
}
