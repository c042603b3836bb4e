// Stand-in for the ad SDK's banner view (the SDK is not served here, and an ad service is not
// rebuilt): a plain view that a layout can hold, whose loadAd shows no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun loadAd(request: AdRequest) {
    }
}
