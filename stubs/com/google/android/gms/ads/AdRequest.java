// Stand-in for Google's mobile ads SDK: a request carries nothing, since no ad network is asked; see README.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
