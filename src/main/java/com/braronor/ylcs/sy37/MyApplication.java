/*
 * Application class whose behaviour comes entirely from SqApplication.
 */
package com.braronor.ylcs.sy37;

import com.sqsdk.sdk.SqApplication;

public class MyApplication extends SqApplication {
}
