package com.sqsdk.sdk;

import android.app.Application;

/** The Application base that a game using the channel names in its manifest. */
public class SqApplication extends Application {
}
