package com.jaltatia.mobile.statistics.library.model;

/**
 * The header of every request: the request code and the client's tokenId.
 */
public class ReqHeader {

	private String reqCode;
	private String tokenId;

	public String getReqCode() {
		return reqCode;
	}

	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
