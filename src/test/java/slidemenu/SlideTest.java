/*
 * These tests launch App, set a slide layout with side panes given as JSON, and check the panes'
 * background colours. They also check how far the content view moves as panes open and close:
 * translationX +200 for the left pane, −150 for the right and 0 when closed. Touch drags then test
 * the ignore areas, which can block a drag from opening a pane. After each step the main looper is
 * run one second ahead so animations finish before the checks.
 */
package slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.mobile.hybridframework.R;
import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.App;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideTest {

	private static void settle() {
		// One second on the main looper's clock lets slide animations and posted work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The content: the view that holds id_root. */
	private static View content(App app) {
		// The content's translationX shows how far it has slid.
		return (View) app.findViewById(R.id.id_root).getParent();
	}

	/**
	 * The gesture is a down, two moves and an up at y 50, over 30 milliseconds.
	 */
	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void panesFromJsonOpenAndClose() throws Exception {
		App app = Start.launch();
		// "all" sets up both panes, 200 wide on the left and 150 on the right, each described by
		// JSON that uses single quotes.
		app.setSlideLayout("main", "all", "200", "150", "{'name':'menu','url':'leftPage.html?v=2','bgColor':'#FF0000'}",
				"{'name':'more','url':'rightPage.html?v=2','bgColor':'not a colour'}", "onSuccess");
		settle();
		SlideComponent left = (SlideComponent) app.getSupportFragmentManager().findFragmentByTag("menu");
		SlideComponent right = (SlideComponent) app.getSupportFragmentManager().findFragmentByTag("more");
		// The valid #FF0000 gives opaque red, 0xFFFF0000, while "not a colour" leaves no
		// background colour, so the shadow reports 0.
		assertEquals(0xFFFF0000, shadowOf(left.getView()).getBackgroundColor());
		assertEquals(0, shadowOf(right.getView()).getBackgroundColor());

		app.openSlidePane("left");
		settle();
		assertEquals(200f, content(app).getTranslationX(), 0.5f);
		app.closeSlidePane();
		settle();
		assertEquals(0f, content(app).getTranslationX(), 0.5f);
		app.openSlidePane("right");
		settle();
		assertEquals(-150f, content(app).getTranslationX(), 0.5f);
	}

	@Test
	public void aDragSlidesTheContentExceptInsideAnIgnoreArea() throws Exception {
		App app = Start.launch();
		// Only a left pane is set up; the right width is 0 and there is no right pane or callback.
		app.setSlideLayout("main", "left", "200", "0", "{'name':'menu','url':'leftPage.html?v=2'}", null, null);
		settle();
		SlideMenu menu = app.getSlideMenu();

		// The same drag from x 10 to 300 is run three times. Only after the area named root is
		// removed does it move the content.
		drag(menu, 10, 300);
		settle();
		assertEquals(0f, content(app).getTranslationX(), 0.5f);

		app.clearIgnoreArea();
		// This rectangle covers the drag's start point (10, 50).
		app.addIgnoreArea("root", new RectF(0, 0, 50, 100));
		drag(menu, 10, 300);
		settle();
		assertEquals(0f, content(app).getTranslationX(), 0.5f);

		app.removeIgnoreArea("root");
		drag(menu, 10, 300);
		settle();
		// The drag goes 300 pixels, but the content stops at the pane's width of 200.
		assertEquals(200f, content(app).getTranslationX(), 0.5f);
		// The drag must not have closed the activity.
		assertFalse(app.isFinishing());
	}
}
