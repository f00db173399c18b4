package com.jaltatia.mobile.statistics.library.service;

import android.content.Context;

import com.jaltatia.mobile.statistics.library.api.Api;
import com.jaltatia.mobile.statistics.library.model.ReqHeader;

/**
 * Builds the header of one request.
 */
public class ReqHeaderService {

	private Context mContext;
	private String mReqCode;

	public ReqHeaderService(Context ctx, String reqCode) {
		mContext = ctx;
		mReqCode = reqCode;
	}

	/**
	 * The request code with the tokenId of the current app key and device serial.
	 */
	public ReqHeader getReqHeader() {
		ReqHeader reqHeader = new ReqHeader();
		reqHeader.setReqCode(mReqCode);
		reqHeader.setTokenId(Api.getInstance(mContext).getTokenId());
		return reqHeader;
	}
}
