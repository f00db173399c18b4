/*
 * Shows a guide screen from the activity_guide layout, with its pages set up by a GuideContoler
 * created in onCreate, and deletes the splash folder under the application resource path when the
 * activity is destroyed.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.app.Activity;
import android.os.Bundle;

import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.util.FileUtil;

import java.io.File;

public class GuideActivity extends Activity{

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(RDResourceManager.getInstance().getLayoutId("activity_guide"));
			initViewPager();
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onStop() {
			super.onStop();		
		}
		/**
		 * 初始化ViewPager
		 */
		private void initViewPager() {
			GuideContoler contoler = new GuideContoler(this);
			contoler.init();
		}
		@Override
		protected void onDestroy() {
			// The splash folder is removed before super.onDestroy, so its files are gone once the
			// guide screen closes.
			String path = ResManagerFactory.getResManager().getPath(ResManager.APP_URI) + File.separator + "splash";
			FileUtil.delFolder(path);
			super.onDestroy();
		}
}
