package slidemenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * An activity whose content is a SlideMenu. Layouts join it by the tag of their root view:
 * "content", "primaryMenu" (left) or "secondaryMenu" (right).
 */
public class BaseSlideMenuActivity extends FragmentActivity {
	private SlideMenu mSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideMenu = new SlideMenu(this);
		setContentView(mSlideMenu);
	}

	/**
	 * Inflates the layout and puts it in the place its root's tag names, replacing what was there.
	 */
	public void setSlideRole(int layoutId) {
		View view = LayoutInflater.from(this).inflate(layoutId, mSlideMenu, false);
		mSlideMenu.setRole(view, String.valueOf(view.getTag()));
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}
}
