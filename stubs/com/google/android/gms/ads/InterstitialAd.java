// Stand-in for Google's mobile ads SDK: serves a blank interstitial to every request, with no ad
// network; the callbacks are posted to the main looper later, as the real SDK answers. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler mainHandler=new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded=false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        adListener=listener;
    }

    public void loadAd(AdRequest request)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded=true;
                if(adListener!=null)
                    adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /** Shows nothing: the ad is used up and closed at once, as if the player closed it. */
    public void show()
    {
        if(!loaded)
            return;
        loaded=false;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(adListener!=null)
                    adListener.onAdClosed();
            }
        });
    }
}
