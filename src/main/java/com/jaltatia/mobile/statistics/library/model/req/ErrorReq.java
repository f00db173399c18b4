package com.jaltatia.mobile.statistics.library.model.req;


import java.util.List;

/**
 * The crash request (INTER240005): the kept crashes.
 */
public class ErrorReq extends BaseReq<ErrorReq.ErrorData> {

	/**
	 * One crash: its stack trace, the page then shown and the time in milliseconds.
	 */
	public static class ErrorInfo {

		private String errorDec;
		private String appAccessUrl;
		private long errorTime;

		public String getErrorDec() {
			return errorDec;
		}

		public void setErrorDec(String errorDec) {
			this.errorDec = errorDec;
		}

		public String getAppAccessUrl() {
			return appAccessUrl;
		}

		public void setAppAccessUrl(String appAccessUrl) {
			this.appAccessUrl = appAccessUrl;
		}

		public long getErrorTime() {
			return errorTime;
		}

		public void setErrorTime(long errorTime) {
			this.errorTime = errorTime;
		}
	}

	/**
	 * The app-version-device key and the crashes.
	 */
	public static class ErrorData {

		private String appVerDev;
		private List<ErrorInfo> errorInfo;

		public String getAppVerDev() {
			return appVerDev;
		}

		public void setAppVerDev(String appVerDev) {
			this.appVerDev = appVerDev;
		}

		public List<ErrorInfo> getErrorInfo() {
			return errorInfo;
		}

		public void setErrorInfo(List<ErrorInfo> errorInfo) {
			this.errorInfo = errorInfo;
		}
	}
}
