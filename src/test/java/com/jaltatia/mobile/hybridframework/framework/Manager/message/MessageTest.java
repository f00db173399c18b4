package com.jaltatia.mobile.hybridframework.framework.Manager.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/** message.sendMessage: a long body goes out in parts to every number, then ok is called. */
	@Test
	public void sendsSplitBodyToEveryNumber() throws Exception {
		PageBridge page = new PageBridge();
		// Robolectric has no SMS service to name the default subscription: the device has SIM 1.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		assertEquals("{to : '', body : ''}", page.exec(Message.class, "createMessage", "{}"));
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			body.append("part").append(i).append(' ');
		}
		page.exec(Message.class, "sendMessage",
				"{\"to\":[\"10086\",\"10010\"],\"body\":\"" + body + "\"}", "ok", "err");

		assertEquals("ok('短信已发送');", page.js());
		ShadowSmsManager.TextSmsParams last = sms().getLastSentTextMessageParams();
		assertEquals("10010", last.getDestinationAddress());
		assertTrue(last.getText().length() < body.length());
		assertTrue(body.toString().endsWith(last.getText()));

		// A second message replaces the receivers of the first: one delivery, one toast.
		page.exec(Message.class, "sendMessage", "{\"to\":[\"10086\"],\"body\":\"hi\"}", "ok", "err");
		int toasts = ShadowToast.shownToastCount();
		page.app.sendBroadcast(new Intent("DELIVERED_SMS_ACTION"));
		page.js();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	/** An empty to, and text that is not JSON, call err and send nothing. */
	@Test
	public void badRequestsCallErr() throws Exception {
		PageBridge page = new PageBridge();
		sms().clearLastSentTextMessageParams();
		page.exec(Message.class, "sendMessage", "{\"to\":[],\"body\":\"hi\"}", "ok", "err");
		assertEquals("err('请输入手机号');", page.js());
		page.exec(Message.class, "sendMessage", "{to:", "ok", "err");
		assertEquals("err('不符合json的表达形式');", page.js());
		assertNull(sms().getLastSentTextMessageParams());
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}
}
