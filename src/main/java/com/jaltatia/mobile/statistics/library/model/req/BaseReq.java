package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.ReqHeader;

/**
 * What every statistics request carries: its header and its data.
 */
public class BaseReq<D> {

	private ReqHeader reqHeader;
	private D data;

	public ReqHeader getReqHeader() {
		return reqHeader;
	}

	public void setReqHeader(ReqHeader reqHeader) {
		this.reqHeader = reqHeader;
	}

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}
}
