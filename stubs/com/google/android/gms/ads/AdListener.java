// Stand-in for Google's mobile ads SDK: the callbacks an ad makes, empty until overridden; see README.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdClosed()
    {
    }
}
