/*
 * Stand-in for the plist parser com.longevitysoft.android.xml.plist (not served by Maven Central):
 * only the members wj.utils.XmlUtils calls; the parsing is handed to dd-plist (com.dd.plist).
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/** Parses the plist stream; the result goes to the handler (getPlist). */
	public void parse(InputStream is) throws IOException {
		try (InputStream in = is) {
			handler.setPlist(new PList(PropertyListParser.parse(in)));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("plist parse failed: " + e.getMessage(), e);
		}
	}
}
