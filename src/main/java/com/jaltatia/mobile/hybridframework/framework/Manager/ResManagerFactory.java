/*
 * Returns the ResManager that ResManager.getInstanceInternal supplies, through one static call.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager;

public class ResManagerFactory {
    
    public static ResManager getResManager() {
        return ResManager.getInstanceInternal();
    }
}
