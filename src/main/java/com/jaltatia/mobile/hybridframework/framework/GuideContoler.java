/*
 * Builds a guide pager from the images in the app folder's splash subfolder. init lists and sorts
 * the files and makes one center-cropped ImageView per file, which the image loader fills. It then
 * adds a blank page at the end. The adapter serves views from this fixed list, and selecting the
 * blank last page starts App and finishes the activity.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages the images of the splash folder, in name order, in the activity's vp_guide pager. Past
 * the last image lies an empty page: reaching it opens App.
 */
public class GuideContoler {
	private final Activity mActivity;

	public GuideContoler(Activity activity) {
		mActivity = activity;
	}

	public void init() {
		File[] files = new File(ResManagerFactory.getResManager().getPath(ResManager.APP_URI), "splash").listFiles();
		final List<View> pages = new ArrayList<View>();
		// listFiles returns null when the folder is missing or can not be read, and then no image
		// pages are added.
		if (files != null) {
			// Sorting File objects orders them by path name, so 01.png comes before 02.png.
			Arrays.sort(files);
			for (File file : files) {
				ImageView image = new ImageView(mActivity);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), image);
				pages.add(image);
			}
		}
		pages.add(new View(mActivity));
		ViewPager pager = (ViewPager) mActivity.findViewById(RDResourceManager.getInstance().getId("vp_guide"));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images the blank page sits at position 3, which is the size 4 minus
				// 1.
				if (position == pages.size() - 1) {
					mActivity.startActivity(new Intent(mActivity, App.class));
					mActivity.finish();
				}
			}
		});
	}
}
