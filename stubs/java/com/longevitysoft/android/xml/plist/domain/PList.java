/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSObject;

public class PList {

	private final PListObject root;

	public PList(NSObject root) {
		this.root = PListObject.wrap(root);
	}

	public PListObject getRootElement() {
		return root;
	}
}
