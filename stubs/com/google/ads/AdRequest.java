// Stand-in for the ad SDK's AdRequest, which is not rebuilt here: only what MainUI uses.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL
    }
}
