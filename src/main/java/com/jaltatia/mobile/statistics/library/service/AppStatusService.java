package com.jaltatia.mobile.statistics.library.service;

import android.content.Context;

import com.jaltatia.mobile.statistics.library.api.Api;
import com.jaltatia.mobile.statistics.library.model.AppRunStatus;

/**
 * Builds the run status of the app at the moment it is asked for.
 */
public class AppStatusService {

	private Context mContext;
	private long mDradeId;

	public AppStatusService(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The run the status belongs to.
	 */
	public void setDradeId(long dradeId) {
		mDradeId = dradeId;
	}

	/**
	 * The run, the stored page name and the current time in milliseconds; the location is left to
	 * the caller.
	 */
	public AppRunStatus getAppStatus() {
		AppRunStatus status = new AppRunStatus();
		status.setDradeId(mDradeId);
		status.setAppAccessUrl(StoreService.getInstance(mContext).getString(Api.KEY_START_PAGE_NAME));
		status.setAppOperTime(String.valueOf(System.currentTimeMillis()));
		return status;
	}
}
