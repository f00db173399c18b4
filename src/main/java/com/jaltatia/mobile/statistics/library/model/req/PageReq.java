package com.jaltatia.mobile.statistics.library.model.req;


import java.util.List;

/**
 * The page request (INTER240004): the pages opened and when.
 */
public class PageReq extends BaseReq<PageReq.PageData> {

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
