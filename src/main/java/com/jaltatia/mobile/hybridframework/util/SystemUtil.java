/*
 * Each check compares the running device's SDK level against a fixed minimum API level.
 */
package com.jaltatia.mobile.hybridframework.util;

import android.os.Build;

public class SystemUtil {
	public static boolean isHoneyComb(){
        return Build.VERSION.SDK_INT >= 11;
    }
	
	public static boolean isKitKat(){
        return Build.VERSION.SDK_INT >= 19;
    }
}
