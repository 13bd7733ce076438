// Stand-in for the Google Mobile Ads SDK (not served): the video options of a native ad.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /**
         * The stand-in's ads hold no video, so the flag changes nothing.
         */
        public Builder b(boolean value) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
