/*
 * Collects a device description (telephony identifier, model, OS label, screen resolution) once
 * into a DevDetail and hands out that same object through a lazily created shared instance. The
 * constructor fills every field, so getDevice only returns the cached result.
 */
package com.jaltatia.mobile.statistics.library.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaltatia.mobile.statistics.library.model.DevDetail;

public class DevDetailService {

	/**
	 * 单例对象
	 */
	private static DevDetailService mInstance = null;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static DevDetailService getInstance(Context ctx) {
		// Only the first caller's context is used; later contexts are ignored.
		if (null == mInstance) {
			mInstance = new DevDetailService(ctx);
		}
		return mInstance;
	}

	private Context mContext;

	private DisplayMetrics mDisplayMetrics;
	TelephonyManager mTelephonyManager;
	private DevDetail mDevice;
	
	private DevDetailService( Context ctx ) {
		mContext = ctx;

		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService( Context.TELEPHONY_SERVICE);

		// Built once here, so these values are not refreshed while the instance lives.
		mDevice = new DevDetail();
		mDevice.setDeviceSn( getDeivceSerial() );
		mDevice.setMacModel( getMachineModel() );
		mDevice.setOs( getOS() );
		mDevice.setResolution( getResolution() );
	}
	
	
	
	/**
	 * 获取手机分辨率
	 * @return
	 */
	private String getResolution() {
		// Width, then height, joined by an asterisk: 1080 and 1920 give "1080*1920".
		return mDisplayMetrics.widthPixels + "*" + mDisplayMetrics.heightPixels;
	}

	/**
	 * 获取手机序列号
	 * @return
	 */
	private String getDeivceSerial() {
		return mTelephonyManager.getDeviceId();
	}

	/**
	 * 获取手机型号
	 * @return
	 */
	private String getMachineModel() {
		return Build.MODEL;
	}

	/**
	 * 获取手机操作系统 和版本号
	 * @return
	 */
	private String getOS() {
		return "android " + Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备信息
	 * @return
	 */
	public DevDetail getDevice() {
		return mDevice;
	}
	

}
