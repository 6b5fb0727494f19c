/*
 * Bundles an outcome flag, the server's XML reply text and any caught exception; each field may
 * stay null.
 */
package com.portal.ability.internet;

public class DataPostResult {
	public Boolean isSuccess;
	public String serverXml;
	public Exception ex;

	public DataPostResult(Boolean isSuccess,String serverXml,Exception ex) {
		this.isSuccess = isSuccess;
		this.serverXml = serverXml;
		this.ex = ex;

	}

	public DataPostResult() {

	}
}
