// Stand-in for the ad SDK's Ad type, which is not rebuilt here: only what MainUI uses.
package com.google.ads;

public interface Ad {
}
