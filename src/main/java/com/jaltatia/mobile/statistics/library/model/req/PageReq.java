package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.ReqHeader;

import java.util.List;

/**
 * The page request (INTER240004): the pages opened and when.
 */
public class PageReq {

	private ReqHeader reqHeader;
	private PageData data;

	public ReqHeader getReqHeader() {
		return reqHeader;
	}

	public void setReqHeader(ReqHeader reqHeader) {
		this.reqHeader = reqHeader;
	}

	public PageData getData() {
		return data;
	}

	public void setData(PageData data) {
		this.data = data;
	}

	/**
	 * One opened page: its name and the time in milliseconds.
	 */
	public static class AccessInfo {

		private String appAccessUrl;
		private String appAccessTime;

		public String getAppAccessUrl() {
			return appAccessUrl;
		}

		public void setAppAccessUrl(String appAccessUrl) {
			this.appAccessUrl = appAccessUrl;
		}

		public String getAppAccessTime() {
			return appAccessTime;
		}

		public void setAppAccessTime(String appAccessTime) {
			this.appAccessTime = appAccessTime;
		}
	}

	/**
	 * The app-version-device key and the opened pages.
	 */
	public static class PageData {

		private String appVerDev;
		private List<AccessInfo> accessInfo;

		public String getAppVerDev() {
			return appVerDev;
		}

		public void setAppVerDev(String appVerDev) {
			this.appVerDev = appVerDev;
		}

		public List<AccessInfo> getAccessInfo() {
			return accessInfo;
		}

		public void setAccessInfo(List<AccessInfo> accessInfo) {
			this.accessInfo = accessInfo;
		}
	}
}
