package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.AppRunStatus;

import java.util.List;

/**
 * The quit request (INTER240003): the run status at quitting.
 */
public class QuitReq extends BaseReq<QuitReq.QuitData> {

	/**
	 * The app-version-device key and the quit entries.
	 */
	public static class QuitData {

		private String appVerDev;
		private List<AppRunStatus> quitList;

		public String getAppVerDev() {
			return appVerDev;
		}

		public void setAppVerDev(String appVerDev) {
			this.appVerDev = appVerDev;
		}

		public List<AppRunStatus> getQuitList() {
			return quitList;
		}

		public void setQuitList(List<AppRunStatus> quitList) {
			this.quitList = quitList;
		}
	}
}
