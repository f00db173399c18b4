package com.jaltatia.mobile.hybridframework.framework.Manager.decryptkey;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

/**
 * The framework plugin of domain DecryptKeyManager; it registers and declares nothing yet.
 */
public class DecryptKeyManager extends InternalPluginBase {
}
