/*
 * Shows a launcher image, then moves on to GuideActivity or App once application loading has
 * finished. onCreate sets the image and checks a flag in the IncrementUpdate preferences and
 * whether loading is already done. From these it either schedules the next screen itself after two
 * seconds or waits for the LOAD_FINISHED broadcast. LoadReceiver then checks once a second until
 * onCreate has marked the background ready, and after that calls gotoNextAct. GuideActivity is
 * chosen when the splash folder under the app path holds any entry, App otherwise.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WelcomeActivity extends Activity {
	private LoadReceiver mLoadReceiver;
	private ImageView iv_welcome;
	
	/**
	 * An Intent with this action is what moves the screen on when loading had not finished by the
	 * time onCreate ran.
	 */
	public static final String LOAD_FINISHED = "com.jaltatia.mobile.hybridframework.framework.loadfinish";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RDResourceManager.getInstance().getLayoutId("activity_welcome"));
        iv_welcome = (ImageView) findViewById(RDResourceManager.getInstance().getId("iv_welcome"));
        
        IntentFilter filter = new IntentFilter();
		filter.addAction(LOAD_FINISHED);
		mLoadReceiver = new LoadReceiver();
		// Registered before the checks below, so a broadcast sent while this screen is up reaches
		// it; onDestroy unregisters it.
		registerReceiver(mLoadReceiver, filter);
        
        mSp = getSharedPreferences("IncrementUpdate", MODE_PRIVATE);
        String path = ResManagerFactory.getResManager().getPath(ResManager.APP_URI);
        // The splash folder sits directly under the app path, and hasSplash looks only there.
        mSplashFolder = new File(path, "splash");
        // When the flag is set, GuideActivity is chosen without looking at the folder; clearing
        // the flag first means only this one start takes the branch.
        if (mSp.getBoolean("splashIsExists", false)) {
            // reset the flag
            mSp.edit().putBoolean("splashIsExists", false).commit();
            
            // must be true, or else it is a bug.
            if (RDCloudApplication.isLoadFinished()) {
                gotoActivity(GuideActivity.class);
            }else{
            	// Throwing here ends onCreate before setBackground runs or mBackgroundReady is
            	// set.
            	throw new IllegalStateException("buggy, load finished is false.");
            }
        } else {
            Log.e("oncreate init", RDCloudApplication.isLoadFinished() + "__" + mSplashFolder.exists());
            // If loading has not finished, nothing is scheduled here and the move waits for
            // LoadReceiver.
            if (RDCloudApplication.isLoadFinished()) {
                if(!hasSplash()){
                	gotoActivity(App.class);
                }else{
                	gotoActivity(GuideActivity.class);
                }
            }
        }
        setBackground();
       	
        // Set only after setBackground returns; LoadReceiver checks it before it leaves the
        // screen.
        mBackgroundReady = true;
       
    }
    
    private Handler mHandler = new Handler();
    private File mSplashFolder;
    private boolean mBackgroundReady;
    private SharedPreferences mSp;
    private boolean hasSplash() {
        // list returns null when the path is not a readable directory, which counts as no splash,
        // and an empty folder counts as none too.
        if (mSplashFolder != null && mSplashFolder.exists()) {
            String[] filenames = mSplashFolder.list();
            if (filenames!=null && filenames.length > 0) {
                return true;
            }
        }
        return false;
    }
    
    private void gotoActivity(final Class pClass){
        // The Handler was created on the activity's thread, so after 2000 ms the Runnable starts
        // pClass there with a fade transition and finishes this screen.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Intent itt = new Intent(WelcomeActivity.this,pClass);
                WelcomeActivity.this.startActivity(itt);
                overridePendingTransition(RDResourceManager.getInstance().getAnimId("enter_alpha"), RDResourceManager.getInstance().getAnimId("exit_alpha"));
                WelcomeActivity.this.finish();
            }
        }, 2000);
    }
    
    private void setBackground(){
    	// A launcher image at the app path under icon/ic_rd_launcher.jpg is used in place of the
    	// packaged one.
    	File bgFile = new File(ResManagerFactory.getResManager().getPath(ResManager.APP_URI)+File.separator+"icon"+File.separator+"ic_rd_launcher.jpg");
    	if(bgFile.exists()){
    		FileInputStream is = null;
    		try {
    			is = new FileInputStream(bgFile);
    			iv_welcome.setImageDrawable(Drawable.createFromStream(is, "ic_rd_launcher"));
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				if(is != null) is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}else{
    		int id = RDResourceManager.getInstance().getMipmapId("ic_rd_launcher");
    		// The code treats id 0 as no mipmap of that name and tries the drawable of the same
    		// name.
    		if(id == 0) {
    			id = RDResourceManager.getInstance().getDrawableId("ic_rd_launcher");
    		}
    		iv_welcome.setImageResource(id);
    	}
    }
    
    @Override
    public void onBackPressed() {
    }
    /**
     * Makes the same choice as the normal path in onCreate, but at once, without the two-second
     * delay.
     */
    private synchronized void gotoNextAct(){
        Intent intent;
        if (hasSplash()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, App.class);
        }
        startActivity(intent);
        overridePendingTransition(RDResourceManager.getInstance().getAnimId("enter_alpha"), RDResourceManager.getInstance().getAnimId("exit_alpha"));
        finish();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
	protected void onDestroy() {
		unregisterReceiver(mLoadReceiver);
		super.onDestroy();
	}
    
    public class LoadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(LOAD_FINISHED.equals(action)){
				// wait until the background is set before moving on
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mBackgroundReady){
							gotoNextAct();
						}else{
							mHandler.postDelayed(this, 1000);
						}
					}
				}, 1000);
			}
		}
    	
    }
}
