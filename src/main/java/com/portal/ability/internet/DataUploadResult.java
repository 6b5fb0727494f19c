/*
 * Turns a server XML reply into an upload outcome: the success and msg children of the first
 * status element fill isUploaded and serverReturnedMsg.
 */
package com.portal.ability.internet;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataUploadResult {
	private static String TAG_NAME;
	public boolean isUploaded;
	public int serverStatus;
	public String serverReturnedMsg;

	public DataUploadResult () {
		TAG_NAME = this.getClass().getName();
	}

	public DataUploadResult(boolean serverStatus,String xmlResponse) {
		Document doc;
		Element e;
		if (xmlResponse != null) {
			try {
				doc = XMLfunctions.XMLfromString(xmlResponse);
				XMLfunctions.numResults(doc);

				// ----Check for success tag
				e = (Element)doc.getElementsByTagName("status").item(0);
				// Boolean.valueOf is true only for the text true in any letter case, so a missing
				// or different value reads as not uploaded.
				this.isUploaded = Boolean.valueOf(XMLfunctions.getValue(e, "success"));
				this.serverReturnedMsg = XMLfunctions.getValue(e, "msg");
			} catch (Exception ex) {
				this.isUploaded = false;
				Log.e(TAG_NAME, ex.getMessage());
			}
		} else {
			// A null reply counts as a failed upload and leaves the message null.
			this.isUploaded = false;
		}
	}
}
