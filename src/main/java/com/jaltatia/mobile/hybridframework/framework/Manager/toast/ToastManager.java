package com.jaltatia.mobile.hybridframework.framework.Manager.toast;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain ToastManager; it registers and declares nothing yet.
 */
public class ToastManager extends InternalPluginBase {
}
