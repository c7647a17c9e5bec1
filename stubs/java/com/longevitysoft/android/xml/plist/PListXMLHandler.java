/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

	private PList plist;

	void setPlist(PList plist) {
		this.plist = plist;
	}

	public PList getPlist() {
		return plist;
	}
}
