// Stand-in for Google's mobile ads SDK: a banner slot that stays blank, since no ad network is
// reached; see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
    }

    public void loadAd(AdRequest request)
    {
    }
}
