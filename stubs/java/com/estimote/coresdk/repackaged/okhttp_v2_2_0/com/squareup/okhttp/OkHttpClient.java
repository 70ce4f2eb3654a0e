// Stand-in for the Estimote SDK's repackaged OkHttp client (no Estimote artifact on Maven Central):
// Categories only constructs it.
package com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp;

public class OkHttpClient {
}
