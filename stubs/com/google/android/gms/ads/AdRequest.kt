// Stand-in for the ad SDK's ad request (the SDK is not served here, and an ad service is not
// rebuilt): built by Builder().build(), and carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
