package com.jaltatia.mobile.hybridframework.framework.Manager.audio;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain audio; it registers and declares nothing yet.
 */
public class audio extends InternalPluginBase {
}
