/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves.
 * An ad service is not rebuilt: this only lets the app's code build and run.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
