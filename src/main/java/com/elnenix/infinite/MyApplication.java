/*
 * Sets up app-wide services when the process starts: Frontia is initialized first, then one shared
 * BitmapUtils is built and exposed through a public field for other code to use. The loader gets a
 * disk cache under external storage when it is mounted, or the library's default constructor
 * otherwise. It is then set to decode RGB_565 bitmaps capped at screen size.
 */
package com.elnenix.infinite;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.frontia.FrontiaApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

public class MyApplication extends Application {

    public BitmapUtils bitmapUtils = null;
    public final String IMAGE_CACHE = Environment.getExternalStorageDirectory()
                                                  .toString()+"/infiniteYZ/Image/";

    public final boolean isSDCardExit = Environment.getExternalStorageState().
                                                  equals(Environment.MEDIA_MOUNTED);    

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);
        initBitmapUtils();
    }

    private void initBitmapUtils() {
        // isSDCardExit is computed once when the application object is constructed, so a card
        // mounted later does not change this choice.
        if(isSDCardExit) {
            bitmapUtils = new BitmapUtils(this, IMAGE_CACHE, 
                                                    1, 5);
        } else {
            bitmapUtils = new BitmapUtils(this);
        }
        
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(
                BitmapCommonUtils.getScreenSize(this));
    }
    
}
