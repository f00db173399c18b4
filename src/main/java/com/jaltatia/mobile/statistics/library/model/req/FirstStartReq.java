package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.Data;
import com.jaltatia.mobile.statistics.library.model.ReqHeader;

/**
 * The first-start request (INTER240000): full app and device details.
 */
public class FirstStartReq {

	private ReqHeader reqHeader;
	private Data data;

	public ReqHeader getReqHeader() {
		return reqHeader;
	}

	public void setReqHeader(ReqHeader reqHeader) {
		this.reqHeader = reqHeader;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
