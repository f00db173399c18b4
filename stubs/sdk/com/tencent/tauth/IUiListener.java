/*
 * Stand-in for the QQ open SDK's listener interface (com.tencent.tauth.IUiListener): how the QQ
 * stand-in answers a request.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
