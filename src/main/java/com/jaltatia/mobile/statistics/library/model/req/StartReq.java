package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.AppRunStatus;

import java.util.List;

/**
 * The start request (INTER240001): the run status of this start.
 */
public class StartReq extends BaseReq<StartReq.StartData> {

	/**
	 * The app-version-device key and the start entries.
	 */
	public static class StartData {

		private String appVerDev;
		private List<AppRunStatus> startList;

		public String getAppVerDev() {
			return appVerDev;
		}

		public void setAppVerDev(String appVerDev) {
			this.appVerDev = appVerDev;
		}

		public List<AppRunStatus> getStartList() {
			return startList;
		}

		public void setStartList(List<AppRunStatus> startList) {
			this.startList = startList;
		}
	}
}
