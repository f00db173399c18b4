package slidemenu;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content view over a left (primary) and a right (secondary) menu. Opening a menu slides the
 * content aside; with slide mode on, a horizontal drag does the same, except where it starts
 * inside an ignore area.
 */
public class SlideMenu extends ViewGroup {
	/** The name under which ignore areas of no particular window are kept. */
	public static final String IGNORE_AREA_FLAG = "slide_menu_ignore_area";
	public static final int SLIDE_MODE_NONE = 0;
	public static final int SLIDE_MODE_SLIDE_CONTENT = 1;
	private static final int DURATION = 250;

	private View mContent;
	private View mPrimaryMenu;
	private View mSecondaryMenu;
	private int mSlideMode = SLIDE_MODE_NONE;
	private final Map<String, List<RectF>> mIgnoreAreas = new HashMap<String, List<RectF>>();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private boolean mIgnoreTouch;
	private boolean mDragging;

	public SlideMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Puts the view in the place of role "content", "primaryMenu" or "secondaryMenu"; the content
	 * stays on top.
	 */
	void setRole(View view, String role) {
		if ("primaryMenu".equals(role)) {
			removeView(mPrimaryMenu);
			mPrimaryMenu = view;
			addView(view, 0);
		} else if ("secondaryMenu".equals(role)) {
			removeView(mSecondaryMenu);
			mSecondaryMenu = view;
			addView(view, 0);
		} else {
			removeView(mContent);
			mContent = view;
			addView(view);
		}
		showMenus(0);
	}

	public void setSlideMode(int mode) {
		mSlideMode = mode;
	}

	/**
	 * @param windowName the window the area belongs to; null for IGNORE_AREA_FLAG
	 */
	public void addIgnoreArea(String windowName, RectF rect) {
		String key = windowName == null ? IGNORE_AREA_FLAG : windowName;
		List<RectF> areas = mIgnoreAreas.get(key);
		if (areas == null) {
			areas = new ArrayList<RectF>();
			mIgnoreAreas.put(key, areas);
		}
		areas.add(rect);
	}

	public void removeIgnoreArea(String windowName) {
		mIgnoreAreas.remove(windowName == null ? IGNORE_AREA_FLAG : windowName);
	}

	public void clearIgnoreArea() {
		mIgnoreAreas.clear();
	}

	private boolean isInIgnoreArea(float x, float y) {
		for (List<RectF> areas : mIgnoreAreas.values()) {
			for (RectF rect : areas) {
				if (rect.contains(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param isSlideLeft true slides the content left and shows the secondary (right) menu
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		View menu = isSlideLeft ? mSecondaryMenu : mPrimaryMenu;
		if (menu != null && mContent != null) {
			slideTo(isSlideLeft ? -menu.getWidth() : menu.getWidth(), isAnimated);
		}
	}

	public void close(boolean isAnimated) {
		if (mContent != null) {
			slideTo(0, isAnimated);
		}
	}

	private void slideTo(final float offset, boolean isAnimated) {
		mContent.animate().cancel();
		showMenus(offset);
		if (isAnimated) {
			mContent.animate().translationX(offset).setDuration(DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					showMenus(offset);
				}
			});
		} else {
			mContent.setTranslationX(offset);
		}
	}

	/** Only the menu on the side the content is or goes away from shows. */
	private void showMenus(float target) {
		float offset = mContent == null ? 0 : mContent.getTranslationX();
		if (mPrimaryMenu != null) {
			mPrimaryMenu.setVisibility(offset > 0 || target > 0 ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(offset < 0 || target < 0 ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child == mContent ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
			child.measure(childWidth, exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = child == mSecondaryMenu ? r - l - child.getMeasuredWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mIgnoreTouch = mSlideMode == SLIDE_MODE_NONE || mContent == null || isInIgnoreArea(mDownX, mDownY);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return mDragging;
	}

	/** A drag starts once the touch has moved further sideways than the slop, and more than down. */
	private void startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && !mIgnoreTouch && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mStartOffset = mContent.getTranslationX();
			mContent.animate().cancel();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		if (!mDragging) {
			return !mIgnoreTouch;
		}
		int max = mPrimaryMenu == null ? 0 : mPrimaryMenu.getWidth();
		int min = mSecondaryMenu == null ? 0 : -mSecondaryMenu.getWidth();
		float offset = Math.max(min, Math.min(max, mStartOffset + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContent.setTranslationX(offset);
			showMenus(offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			slideTo(offset > max / 2f && max > 0 ? max : offset < min / 2f && min < 0 ? min : 0, true);
			break;
		default:
			break;
		}
		return true;
	}
}
