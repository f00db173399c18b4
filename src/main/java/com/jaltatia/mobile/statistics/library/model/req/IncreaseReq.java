package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.AppOperTime;

import java.util.List;

/**
 * The increment request (INTER240002): times at which the app was used.
 */
public class IncreaseReq extends BaseReq<IncreaseReq.IncreaseData> {

	/**
	 * The app-version-device key and the increment entries.
	 */
	public static class IncreaseData {

		private String appVerDev;
		private List<AppOperTime> incrPakageList;

		public String getAppVerDev() {
			return appVerDev;
		}

		public void setAppVerDev(String appVerDev) {
			this.appVerDev = appVerDev;
		}

		public List<AppOperTime> getIncrPakageList() {
			return incrPakageList;
		}

		public void setIncrPakageList(List<AppOperTime> incrPakageList) {
			this.incrPakageList = incrPakageList;
		}
	}
}
