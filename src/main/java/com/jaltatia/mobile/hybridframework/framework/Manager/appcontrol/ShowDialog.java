package com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaltatia.mobile.hybridframework.framework.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog over the app that shows a title, a message and a row of buttons, and tells its
 * listener which button was pressed.
 */
public class ShowDialog {

	/**
	 * Told of the button that closed the dialog.
	 */
	public interface IDialogListener {
		/**
		 * @param v the Button that was pressed
		 */
		void confirm(View v);
	}

	/**
	 * @param params params[0] is a JSON object: title, msg and buttons (an array of the buttons' texts)
	 * @param theme the AlertDialog theme, such as AlertDialog.THEME_TRADITIONAL
	 * @param listener told of the pressed button; each button closes the dialog
	 */
	public AlertDialog createDialog(String[] params, int theme, final IDialogListener listener) {
		JSONObject json;
		try {
			json = new JSONObject(params[0]);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		Context context = App.getInstance();
		LinearLayout buttonBar = new LinearLayout(context);
		final AlertDialog dialog = new AlertDialog.Builder(context, theme)
				.setTitle(json.optString("title"))
				.setMessage(json.optString("msg"))
				.setView(buttonBar)
				.create();
		JSONArray buttons = json.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			Button button = new Button(context);
			button.setText(buttons.optString(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.confirm(v);
					}
				}
			});
			buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return dialog;
	}
}
