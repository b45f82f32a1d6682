/*
 * Runs a rock-paper-scissors game against the phone inside one activity, with banner ads and an
 * interstitial. onCreate shows the splash layout and loads an interstitial; the first load result
 * moves the app to the menu layout, either at once on failure or after the ad is closed. Play
 * switches to the play layout and starts a round, in which a Timer posts a tick to the UI thread
 * every 400 ms to highlight a new random phone hand. The first tap on a player hand ends the
 * round, compares it with the phone hand currently highlighted, then shows a face and plays a
 * sound. The tick and the click handler share bGameOver and iPhoneHand, and the tick stops the
 * timer once bGameOver is set.
 */
package com.qualenix.rps;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
{
    // 广告
    private AdView mAdView1;
    private AdView mAdView2;
    private AdView mAdView3;
    private InterstitialAd mInterstitialAd;
    /**
     * Stays false until the first interstitial is closed, so only the launch-time load auto-shows
     * and switches layout; later loads are just kept ready for replay.
     */
    private boolean bFirstInterstitialAdClosed=false;

    // 音乐
    MediaPlayer ThemePlayer;
    /**
     * Each sound's player is kept so the next play of that sound can release the previous instance
     * first.
     */
    MediaPlayer WinPlayer;
    MediaPlayer LosePlayer;
    MediaPlayer SamePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        // Must follow setContentView, since adViewBanner1 is looked up in the splash layout just
        // set.
        AddBannerAdView1();

        MobileAds.initialize(this,getResources().getString(R.string.ad_app_id));
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener()
        {
            // 广告载入结果
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
                if(bFirstInterstitialAdClosed==false)
                {
                    // Only the launch-time load shows here, on top of the splash screen.
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Code to be executed when an ad request fails.
                if(bFirstInterstitialAdClosed==false)
                {
                    // Without this, a failed first load would leave the app on the splash screen.
                    setContentView(R.layout.activity_main);
                    AddBannerAdView2();
                }
            }

            // 关闭互动广告后
            @Override
            public void onAdClosed()
            {
                // Code to be executed when when the interstitial ad is closed.
                if(bFirstInterstitialAdClosed==false)
                {
                    setContentView(R.layout.activity_main);
                    AddBannerAdView2();
                    // Set only after the menu is shown, so closes of ads shown on replay leave the
                    // layout alone.
                    bFirstInterstitialAdClosed=true;
                }

                // Requests a fresh ad after every close so that one can be ready for the next
                // replay.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    // A round's looping theme pauses while the player is away and goes on on return.
    @Override
    protected void onPause()
    {
        super.onPause();
        // ThemePlayer is null whenever no round is playing, since StopThemeSound clears it.
        if(ThemePlayer!=null)
            ThemePlayer.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(ThemePlayer!=null)
            ThemePlayer.start();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer here stops further ticks from being posted to this activity after
        // it is gone.
        StopThemeSound();
        if(TimerPhoneChangeHand!=null)
            TimerPhoneChangeHand.cancel();
        super.onDestroy();
    }

    public void AddBannerAdView1()
    {
        mAdView1=findViewById(R.id.adViewBanner1);
        mAdView1.loadAd(new AdRequest.Builder().build());
    }

    public void AddBannerAdView2()
    {
        mAdView2=findViewById(R.id.adViewBanner2);
        mAdView2.loadAd(new AdRequest.Builder().build());
    }

    public void AddBannerAdView3()
    {
        mAdView3=findViewById(R.id.adViewBanner3);
        mAdView3.loadAd(new AdRequest.Builder().build());
    }

    /**
     * These values are also array indices and the 0..2 loop counters used to reset all three
     * hands.
     */
    private static final int HAND_PAPER=0;
    private static final int HAND_ROCK=1;
    private static final int HAND_SCISSORS=2;
    /**
     * Both arrays are indexed by the HAND_ values, so entry order must stay paper, rock, scissors.
     */
    private static final Integer[]HandIdleImageArray={R.drawable.papel0005,R.drawable.piedra0003,R.drawable.tijeras0001};
    private static final Integer[]HandHighlightedImageArray={R.drawable.papel0006,R.drawable.piedra0004,R.drawable.tijeras0002};

    /**
     * Indices into FaceImageArray.
     */
    private static final int FACE_DRAW=0;
    private static final int FACE_WIN=1;
    private static final int FACE_LOSE=2;
    private static final Integer[]FaceImageArray={R.drawable.cara_draw,R.drawable.cara_winner,R.drawable.cara_loser};
    /**
     * Null when no round timer exists; replaced per round and cleared by the tick once the round
     * ends.
     */
    private Timer TimerPhoneChangeHand;

    private boolean bGameOver=false;
    private int iPhoneHand=HAND_PAPER;
    private int iSelfHand=HAND_PAPER;
    /**
     * Holds a PK_SELF_ value; every player and phone pair assigns it before it is read.
     */
    private int iResult=0;
    private static final int PK_SELF_WIN=0;
    private static final int PK_SELF_LOSE=1;
    private static final int PK_SELF_SAME=2;
    /**
     * Posted through runOnUiThread, so it runs on the same thread as the click handlers and never
     * interleaves with ClickSelfHandProc.
     */
    private final Runnable TimerPhoneChangeHand_Tick=new Runnable()
    {
        @Override
        public void run()
        {
            // The first tick after a round ends only stops the timer, leaving the compared phone
            // hand highlighted.
            if(bGameOver==true)// 本局已结束
            {
                if(TimerPhoneChangeHand!=null)
                {
                    TimerPhoneChangeHand.cancel();
                    TimerPhoneChangeHand=null;
                }
            }
            else
            {
                // Clears every phone hand before one is highlighted, so only a single hand is lit.
                for(int i=0;i<3;i++)
                    ChangePhoneImageIdle(i);

                int iPrevHand=iPhoneHand;
                iPhoneHand=new Random().nextInt(3);
                // Forces a visible change each tick: previous ROCK(1) and a roll of 1 becomes
                // SCISSORS(2); previous SCISSORS(2) and a roll of 2 wraps to PAPER(0). The next
                // hand is thus previous+1 (mod 3) with chance 2/3 and previous+2 with 1/3.
                if(iPrevHand==iPhoneHand)
                {
                    if(iPhoneHand==HAND_SCISSORS)
                        iPhoneHand=HAND_PAPER;
                    else
                        ++iPhoneHand;
                }
                ChangePhoneImageHighlighted(iPhoneHand);
            }
        }
    };


    /**
     * Handles the play and replay buttons, told apart by view id.
     */
    public void onClickFunctionButton(View v)
    {
        switch(v.getId())
        {
            case R.id.imageButtonMainPlay:
                setContentView(R.layout.layout_play);
                AddBannerAdView3();
                StartNewRound();
                break;

            case R.id.imageButtonReplay:
                // Replay is ignored while a round is running; it returns to the menu and shows an
                // interstitial only if one has finished loading.
                if(bGameOver==true)
                {
                    setContentView(R.layout.activity_main);
                    AddBannerAdView2();
                    if(mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                }
                break;

        }

    }

    public void onClickRPSButton(View v)
    {
        switch(v.getId())
        {
            case R.id.imageButtonPaper:
                ClickSelfHandProc(HAND_PAPER);
                break;

            case R.id.imageButtonRock:
                ClickSelfHandProc(HAND_ROCK);
                break;

            case R.id.imageButtonScissors:
                ClickSelfHandProc(HAND_SCISSORS);
                break;
        }
    }

    /**
     * Setting bGameOver first makes later taps return at once and lets the next tick cancel the
     * timer, so iPhoneHand stays at the value compared here.
     */
    private void ClickSelfHandProc(Integer state)
    {
        if(bGameOver==true)
            return;

        bGameOver=true; // 本局结束

        StopThemeSound();

        iSelfHand=state;
        ChangeSelfImageHighlighted(iSelfHand);

        // 判断输赢
        switch(iSelfHand)
        {
            case HAND_PAPER:
            {
                if(iPhoneHand==HAND_PAPER)
                    iResult=PK_SELF_SAME;
                else if(iPhoneHand==HAND_ROCK)
                    iResult=PK_SELF_WIN;
                else if(iPhoneHand==HAND_SCISSORS)
                    iResult=PK_SELF_LOSE;
            }
            break;

            case HAND_ROCK:
            {
                if(iPhoneHand==HAND_PAPER)
                    iResult=PK_SELF_LOSE;
                else if(iPhoneHand==HAND_ROCK)
                    iResult=PK_SELF_SAME;
                else if(iPhoneHand==HAND_SCISSORS)
                    iResult=PK_SELF_WIN;
            }
            break;

            case HAND_SCISSORS:
            {
                if(iPhoneHand==HAND_PAPER)
                    iResult=PK_SELF_WIN;
                else if(iPhoneHand==HAND_ROCK)
                    iResult=PK_SELF_LOSE;
                else if(iPhoneHand==HAND_SCISSORS)
                    iResult=PK_SELF_SAME;
            }
            break;

        }

        // Maps the result to its face image and its sound.
        switch(iResult)
        {
            case PK_SELF_WIN:
                ChangeFaceImage(FACE_WIN);
                PlayWinSound();
                break;
            case PK_SELF_LOSE:
                ChangeFaceImage(FACE_LOSE);
                PlayLoseSound();
                break;
            case PK_SELF_SAME:
                ChangeFaceImage(FACE_DRAW);
                PlaySameSound();
                break;
        }

    }

    /**
     * Phone hands are not reset here; the timer's first tick, with zero delay, clears and
     * highlights them.
     */
    private void StartNewRound()
    {
        bGameOver=false;

        ChangeFaceImage(FACE_DRAW);
        for(int i=0;i<3;i++)
            ChangeSelfImageIdle(i);

        StartChangePhoneHandTimer();

        PlayThemeSound();
    }

    private void StartChangePhoneHandTimer()
    {
        // A round replayed before the last one's timer saw it end stops that timer here.
        if(TimerPhoneChangeHand!=null)
            TimerPhoneChangeHand.cancel();
        TimerPhoneChangeHand=new Timer();
        // TimerTask runs on the Timer's own thread, so the work is handed to the UI thread before
        // touching views.
        TimerPhoneChangeHand.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TimerPhoneChangeHandMethod();
            }
        },0,400);// 0.4 sec
    }

    private void TimerPhoneChangeHandMethod()
    {
        this.runOnUiThread(TimerPhoneChangeHand_Tick);
    }


    /**
     * id must be a FACE_ value; it indexes FaceImageArray directly.
     */
    private void ChangeFaceImage(Integer id)
    {
        ImageButton b=findViewById(R.id.imageButtonResult);
        b.setBackgroundResource(FaceImageArray[id]);
    }

    /**
     * Looks up buttons in the play layout, so it only has an effect while that layout is shown;
     * values outside 0..2 do nothing.
     */
    private void ChangePhoneImageIdle(Integer iState)
    {
        switch(iState)
        {
            case HAND_PAPER:
            {
                ImageButton b=findViewById(R.id.imageButtonPhonePaper);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;

            case HAND_ROCK:
            {
                ImageButton b=findViewById(R.id.imageButtonPhoneRock);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;

            case HAND_SCISSORS:
            {
                ImageButton b=findViewById(R.id.imageButtonPhoneScissors);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;
        }
    }

    private void ChangePhoneImageHighlighted(Integer iState)
    {
        switch(iState)
        {
            case HAND_PAPER:
            {
                ImageButton b=findViewById(R.id.imageButtonPhonePaper);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;

            case HAND_ROCK:
            {
                ImageButton b=findViewById(R.id.imageButtonPhoneRock);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;

            case HAND_SCISSORS:
            {
                ImageButton b=findViewById(R.id.imageButtonPhoneScissors);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;
        }
    }

    /**
     * Used at round start to clear the player's highlight from the previous round.
     */
    private void ChangeSelfImageIdle(Integer iState)
    {
        switch(iState)
        {
            case HAND_PAPER:
            {
                ImageButton b=findViewById(R.id.imageButtonPaper);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;

            case HAND_ROCK:
            {
                ImageButton b=findViewById(R.id.imageButtonRock);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;

            case HAND_SCISSORS:
            {
                ImageButton b=findViewById(R.id.imageButtonScissors);
                b.setBackgroundResource(HandIdleImageArray[iState]);
            }
            break;
        }
    }

    /**
     * The chosen hand stays highlighted until StartNewRound resets it.
     */
    private void ChangeSelfImageHighlighted(Integer iState)
    {
        switch(iState)
        {
            case HAND_PAPER:
            {
                ImageButton b=findViewById(R.id.imageButtonPaper);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;

            case HAND_ROCK:
            {
                ImageButton b=findViewById(R.id.imageButtonRock);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;

            case HAND_SCISSORS:
            {
                ImageButton b=findViewById(R.id.imageButtonScissors);
                b.setBackgroundResource(HandHighlightedImageArray[iState]);
            }
            break;
        }
    }

    /**
     * Any earlier theme player is released first so only one instance plays; looping is set after
     * start.
     */
    private void PlayThemeSound()
    {
        if(ThemePlayer!=null)
        {
            ThemePlayer.release();
            ThemePlayer=null;
        }
        ThemePlayer=MediaPlayer.create(this,R.raw.grillos);
        ThemePlayer.start();
        ThemePlayer.setLooping(true);
    }

    /**
     * Nulling the field lets onPause and onResume skip the theme when no round is playing.
     */
    private void StopThemeSound()
    {
        if(ThemePlayer!=null)
        {
            ThemePlayer.stop();
            ThemePlayer.release();
            ThemePlayer=null;
        }
    }

    /**
     * A new win sound replaces, and releases, the previous one rather than overlapping it.
     */
    private void PlayWinSound()
    {
        if(WinPlayer!=null)
        {
            WinPlayer.release();
            WinPlayer=null;
        }
        WinPlayer=MediaPlayer.create(this,R.raw.aplauso_publico);
        WinPlayer.start();
    }
    /**
     * Same release-then-create pattern as PlayWinSound, for a loss.
     */
    private void PlayLoseSound()
    {
        if(LosePlayer!=null)
        {
            LosePlayer.release();
            LosePlayer=null;
        }
        LosePlayer=MediaPlayer.create(this,R.raw.derrota_abucheo);
        LosePlayer.start();
    }

    /**
     * Same release-then-create pattern, for a draw.
     */
    private void PlaySameSound()
    {
        if(SamePlayer!=null)
        {
            SamePlayer.release();
            SamePlayer=null;
        }
        SamePlayer=MediaPlayer.create(this,R.raw.error);
        SamePlayer.start();
    }

}
