package com.jaltatia.mobile.hybridframework.plugin.plugin_jpush;

/**
 * A received push: its message id, its payload {@link aps} and the text that an opened
 * notification stores and hands to App.
 */
public class CallBack {
	private String _j_msgid;
	private String _msg;
	private final aps mAps = new aps();

	public aps getAps() {
		return mAps;
	}

	public String get_j_msgid() {
		return _j_msgid;
	}

	public void set_j_msgid(String _j_msgid) {
		this._j_msgid = _j_msgid;
	}

	public String get_msg() {
		return _msg;
	}

	public void set_msg(String _msg) {
		this._msg = _msg;
	}

	/**
	 * The payload of a push: title, alert text, extras, sound, badge and whether it is a custom
	 * message (0) or a notification (1).
	 */
	public static class aps {
		private String title;
		private String alert;
		private String extras;
		private String sound;
		private String badge;
		private int msgType;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}

		public String getExtras() {
			return extras;
		}

		public void setExtras(String extras) {
			this.extras = extras;
		}

		public String getSound() {
			return sound;
		}

		public String getBadge() {
			return badge;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}
	}
}
