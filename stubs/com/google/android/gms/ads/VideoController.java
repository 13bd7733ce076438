// Stand-in for the Google Mobile Ads SDK (not served): the controller of an ad's video.
package com.google.android.gms.ads;

public class VideoController {

    /**
     * The stand-in's ads hold no video, so the callbacks are never called.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void a() {
        }
    }
}
