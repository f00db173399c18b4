/*
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.openapi.BaseReq): a request
 * that WeChat makes of the app.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
