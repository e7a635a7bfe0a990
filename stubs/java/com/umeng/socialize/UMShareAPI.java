// A stand-in for the social SDK's third-party sign-in; not the vendor's code. Sign-in is an outside
// service that is not rebuilt here: it signs nobody in and answers every request with onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform, 0);
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // nobody is signed in, so there is nothing to delete
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no sign-in screen is ever opened, so no result is awaited
    }
}
