package com.jaltatia.mobile.statistics.library.model.res;

/**
 * The server's answer to a statistics request: the response header with its code, and the data.
 * A request that got no answer gives a BaseRes with empty data and no header.
 */
public class BaseRes {

	private RspHeader rspHeader;
	private Data data;

	public RspHeader getRspHeader() {
		return rspHeader;
	}

	public void setRspHeader(RspHeader rspHeader) {
		this.rspHeader = rspHeader;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The response code and its description.
	 */
	public static class RspHeader {

		private String rspCode;
		private String rspDesc;

		public String getRspCode() {
			return rspCode;
		}

		public void setRspCode(String rspCode) {
			this.rspCode = rspCode;
		}

		public String getRspDesc() {
			return rspDesc;
		}

		public void setRspDesc(String rspDesc) {
			this.rspDesc = rspDesc;
		}
	}

	/**
	 * The response data; the statistics requests get none back.
	 */
	public static class Data {
	}
}
