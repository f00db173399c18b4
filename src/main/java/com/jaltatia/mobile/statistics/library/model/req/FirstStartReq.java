package com.jaltatia.mobile.statistics.library.model.req;

import com.jaltatia.mobile.statistics.library.model.Data;

/**
 * The first-start request (INTER240000): full app and device details.
 */
public class FirstStartReq extends BaseReq<Data> {
}
