/*
 * Opens windows through the base component and, when the arguments carry a background color,
 * paints the main view of the first window sharing the new window's name. getView finds that same
 * window by the name remembered from the last openWindow call.
 */
package slidemenu;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;

public class SlideComponent extends RDCloudComponent {

	/**
	 * webview的背景色，#FFFFFF格式
	 */
	public static final String SLIDE_WEBVIEW_BGCOLOR = "slide_webview_bgcolor";

	private String mWindowName;
	
	@Override
	public void openWindow(final String name, int dataType, String data) {
		super.openWindow(name, dataType, data);
		mWindowName = name;
		String bgcolor = getArguments().getString(SLIDE_WEBVIEW_BGCOLOR);
		// With no color argument, the background is left unchanged.
		if(TextUtils.isEmpty(bgcolor)) {
			return;
		}
		
		// 只设置第一个同名窗口的背景色
		for(RDCloudWindow page : getWindowList()) {
			if(mWindowName.equals(page.getName())) {
				try {
					RDCloudView pageView = page.getmMainView();
					if(pageView != null) {
						// Color.parseColor throws IllegalArgumentException for an unknown string,
						// so a bad color only logs a warning.
						pageView.setBackgroundColor(Color.parseColor(bgcolor));
					}
				} catch (IllegalArgumentException e) {
					Log.w(getClass().getSimpleName(), "invalid color", e);
				}
				break;
			}
		}
	}
	
	
	@Override
	public RDCloudView getView() {
		RDCloudView ret = null;
		for(RDCloudWindow page : getWindowList()) {
			// Expects openWindow to have set the name first; with no matching window the result
			// stays null.
			if(mWindowName.equals(page.getName())) {
				ret = page.getmMainView();
				break;
			}
		}
		return ret;
	}
}
