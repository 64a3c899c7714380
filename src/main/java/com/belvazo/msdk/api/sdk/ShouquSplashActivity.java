/*
 * Shows SqSdk's splash screen on white, then starts the activity for the com.belvazo.MAIN action
 * and finishes itself.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Intent;
import android.graphics.Color;

import com.sqsdk.sdk.SqSplashActivity;

public class ShouquSplashActivity extends SqSplashActivity {

    @Override
    public int getSqBackgroundColor() {
        return Color.WHITE;
    }
    
    @Override
    public void onSqSplashStop() {
        // 启动页结束时的回调，在这里启动主界面（com.belvazo.MAIN）
        Intent intent = new Intent("com.belvazo.MAIN");
        startActivity(intent);
        // Finishing keeps Back from returning to the splash.
        finish();
    }
}
