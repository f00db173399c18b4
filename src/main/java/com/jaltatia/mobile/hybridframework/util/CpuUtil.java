/*
 * Maps the device's preferred ABI name to a CpuType value.
 */
package com.jaltatia.mobile.hybridframework.util;

import android.os.Build;

public class CpuUtil {
	public enum CpuType {
		armeabi, armv7, arm64v8a, mips, mips64, x86, x86_64, unknown
	}

	/**
	 * The device's first supported ABI.
	 */
	public static CpuType getCpuInfo() {
		// SUPPORTED_ABIS lists the ABIs best first. An empty list gives "", which falls to
		// unknown.
		String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		// Any name outside these cases gives unknown.
		switch (abi) {
		case "armeabi":
			return CpuType.armeabi;
		case "armeabi-v7a":
			return CpuType.armv7;
		case "arm64-v8a":
			return CpuType.arm64v8a;
		case "mips":
			return CpuType.mips;
		case "mips64":
			return CpuType.mips64;
		case "x86":
			return CpuType.x86;
		case "x86_64":
			return CpuType.x86_64;
		default:
			return CpuType.unknown;
		}
	}
}
