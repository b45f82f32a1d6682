/*
 * Robolectric tests drive MainActivity from splash screen to main menu, through a round of rock,
 * paper, scissors against the phone's shuffling hand, and back through replay. Each button's state
 * is read from the drawable resource its background was made from. The helpers play, tick and pick
 * move the round along by sleeping until the phone's timer has posted to the shadow main looper
 * and then running that work with idle(). The activity field is shared with endRound, which ends a
 * round left running so that no later post reaches another test.
 */
package com.qualenix.rps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * These numbers index PHONE, SELF, IDLE, LIT and both sides of FACE, so every array below must
     * list paper, rock and scissors in this order.
     */
    private static final int PAPER=0, ROCK=1, SCISSORS=2;
    private static final int[] PHONE={R.id.imageButtonPhonePaper,R.id.imageButtonPhoneRock,R.id.imageButtonPhoneScissors};
    private static final int[] SELF={R.id.imageButtonPaper,R.id.imageButtonRock,R.id.imageButtonScissors};
    private static final int[] IDLE={R.drawable.papel0005,R.drawable.piedra0003,R.drawable.tijeras0001};
    private static final int[] LIT={R.drawable.papel0006,R.drawable.piedra0004,R.drawable.tijeras0002};
    private static final int DRAW=R.drawable.cara_draw, WIN=R.drawable.cara_winner, LOSE=R.drawable.cara_loser;
    /** FACE[player][phone]: paper beats rock, rock beats scissors, scissors beat paper. */
    private static final int[][] FACE={{DRAW,WIN,LOSE},{LOSE,DRAW,WIN},{WIN,LOSE,DRAW}};

    /**
     * Work posted to the main looper waits here until idle() runs it; tick watches isIdle() to
     * learn whether the timer has posted.
     */
    private final ShadowLooper mainLooper=shadowOf(Looper.getMainLooper());
    private MainActivity activity;

    @Before
    public void describeSounds()
    {
        // Every data source gets empty media info, so the shadow media players accept the
        // activity's sounds and can prepare and play them.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Ends a round left running, so that its timer posts nothing into the next test. */
    @After
    public void endRound() throws InterruptedException
    {
        // A non-null theme player means a round is still on, because picking a hand sets it to
        // null.
        if(activity!=null && activity.ThemePlayer!=null)
            pick(PAPER);
    }

    @Test
    public void launchShowsSplashThenMainMenuOnceTheInterstitialCloses()
    {
        // After create() alone, the banner exists but the menu's play button does not, which shows
        // the splash layout.
        ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).create();
        activity=controller.get();
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
        assertNull(activity.findViewById(R.id.imageButtonMainPlay));

        controller.start().resume().visible();
        // Running the posted work lets the interstitial's callbacks run, and the menu is then
        // shown.
        mainLooper.idle();
        assertNotNull(activity.findViewById(R.id.imageButtonMainPlay));
    }

    @Test
    public void playOpensARoundWithDrawFaceIdleHandsAndLoopingTheme() throws InterruptedException
    {
        launch();
        play();
        assertEquals(DRAW,shows(R.id.imageButtonResult));
        for(int hand=PAPER;hand<=SCISSORS;hand++)
            assertEquals(IDLE[hand],shows(SELF[hand]));
        assertTrue(activity.ThemePlayer.isPlaying());
        assertTrue(activity.ThemePlayer.isLooping());
        litPhoneHand();
    }

    @Test
    public void aRoundsThemePausesWhileThePlayerIsAwayAndIsReleasedWhenTheGameCloses() throws InterruptedException
    {
        ActivityController<MainActivity> controller=launch();
        play();
        MediaPlayer theme=activity.ThemePlayer;
        controller.pause();
        assertFalse(theme.isPlaying());
        controller.resume();
        assertTrue(theme.isPlaying());

        // Destroying the activity must release the theme and set the field to null, not just pause
        // it.
        controller.pause().stop().destroy();
        assertNull(activity.ThemePlayer);
    }

    @Test
    public void pickingAHandScoresItAgainstThePhonesLitHand() throws InterruptedException
    {
        launch();
        play();
        int phone=litPhoneHand();
        pick(ROCK);

        assertEquals(LIT[ROCK],shows(SELF[ROCK]));
        assertEquals(FACE[ROCK][phone],shows(R.id.imageButtonResult));
        assertNull(activity.ThemePlayer);
        MediaPlayer[] players={activity.WinPlayer,activity.LosePlayer,activity.SamePlayer};
        // The sound is chosen from rock's result: scissors is a win, giving index 0 (WinPlayer);
        // paper is a loss, giving 1 (LosePlayer); rock is a draw, giving 2 (SamePlayer). Only that
        // one player may have been created.
        int sound=phone==SCISSORS ? 0 : phone==PAPER ? 1 : 2;
        for(int i=0;i<3;i++)
            assertEquals(i==sound,players[i]!=null);
        assertTrue(players[sound].isPlaying());
    }

    @Test
    public void replayDoesNothingDuringTheRoundAndReturnsToTheMenuAfterIt() throws InterruptedException
    {
        launch();
        play();
        // A replay tap in mid-round must leave the round's layout, with its result face, in place.
        activity.findViewById(R.id.imageButtonReplay).performClick();
        assertNotNull(activity.findViewById(R.id.imageButtonResult));

        pick(SCISSORS);
        activity.findViewById(R.id.imageButtonReplay).performClick();
        mainLooper.idle();
        assertNotNull(activity.findViewById(R.id.imageButtonMainPlay));
    }

    @Test
    public void allNinePairsOfHandsScoreByTheRules() throws InterruptedException
    {
        launch();
        boolean[][] seen=new boolean[3][3];
        for(int pairs=0;pairs<9;pairs++)
        {
            play();
            int phone=litPhoneHand();
            // untried finds a player hand not yet tried against the phone's lit hand; when all
            // three have been tried, the loop ticks until the phone shows a different hand. In
            // this way the nine rounds cover each pair once.
            int self=untried(seen,phone);
            while(self<0)
            {
                tick();
                phone=litPhoneHand();
                self=untried(seen,phone);
            }
            pick(self);
            assertEquals("player "+self+" against phone "+phone,FACE[self][phone],shows(R.id.imageButtonResult));
            seen[self][phone]=true;
            activity.findViewById(R.id.imageButtonReplay).performClick();
            mainLooper.idle();
        }
    }

    @Test
    public void eachTickChangesThePhonesHandAndLeavesOneLit() throws InterruptedException
    {
        launch();
        play();
        // A tick that leaves the same hand lit would fail, so the phone must move on every time,
        // not just pick at random.
        for(int ticks=0;ticks<6;ticks++)
        {
            int before=litPhoneHand();
            tick();
            assertNotEquals(before,litPhoneHand());
        }
    }

    @Test
    public void aFinishedRoundIgnoresASecondTapAndStopsShuffling() throws InterruptedException
    {
        launch();
        play();
        int phone=litPhoneHand();
        pick(PAPER);
        int face=shows(R.id.imageButtonResult);
        MediaPlayer[] players={activity.WinPlayer,activity.LosePlayer,activity.SamePlayer};

        activity.findViewById(SELF[SCISSORS]).performClick();
        assertEquals(IDLE[SCISSORS],shows(SELF[SCISSORS]));
        assertEquals(face,shows(R.id.imageButtonResult));
        assertSame(players[0],activity.WinPlayer);
        assertSame(players[1],activity.LosePlayer);
        assertSame(players[2],activity.SamePlayer);

        // After a 900 ms wait the looper is still idle, which shows the finished round's timer has
        // posted nothing more, and the lit hand stays as it was at the pick.
        Thread.sleep(900);
        assertTrue("the phone's timer still ticks",mainLooper.isIdle());
        assertEquals(phone,litPhoneHand());
    }

    private ActivityController<MainActivity> launch()
    {
        ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).setup();
        activity=controller.get();
        return controller;
    }

    /** Presses Play and waits for the phone's first hand. */
    private void play() throws InterruptedException
    {
        activity.findViewById(R.id.imageButtonMainPlay).performClick();
        // The phone's paper button shows one of its game drawables only once the round's first
        // tick has drawn the phone's hands.
        while(shows(PHONE[PAPER])!=IDLE[PAPER] && shows(PHONE[PAPER])!=LIT[PAPER])
            tick();
    }

    /** Waits for the phone's timer to post, then runs what it posted. */
    private void tick() throws InterruptedException
    {
        // The two-second deadline makes a timer that never posts fail the test instead of hanging
        // it; polling every 5 ms works because the post arrives while this thread sleeps.
        long deadline=System.currentTimeMillis()+2000;
        while(mainLooper.isIdle())
        {
            assertTrue("the phone's timer posted nothing",System.currentTimeMillis()<deadline);
            Thread.sleep(5);
        }
        mainLooper.idle();
    }

    /** Taps the player's hand, then lets the timer's next tick see the round over. */
    private void pick(int hand) throws InterruptedException
    {
        activity.findViewById(SELF[hand]).performClick();
        // Waiting 500 ms gives the timer time to post its next tick, and idle() then runs it, so
        // the round is seen as over.
        Thread.sleep(500);
        mainLooper.idle();
    }

    private int litPhoneHand()
    {
        int lit=-1;
        for(int hand=PAPER;hand<=SCISSORS;hand++)
        {
            if(shows(PHONE[hand])==LIT[hand])
            {
                // A second lit hand fails at once, since lit already holds the first one.
                assertEquals("two of the phone's hands lit",-1,lit);
                lit=hand;
            }
            else
                assertEquals(IDLE[hand],shows(PHONE[hand]));
        }
        // When no hand is lit, lit stays at -1, which fails here, so callers always get 0, 1 or 2.
        assertNotEquals("none of the phone's hands lit",-1,lit);
        return lit;
    }

    /**
     * Returns the lowest player hand with seen[self][phone] still false, or -1 when all three have
     * been tried against this phone hand.
     */
    private static int untried(boolean[][] seen,int phone)
    {
        for(int self=PAPER;self<=SCISSORS;self++)
            if(!seen[self][phone])
                return self;
        return -1;
    }

    private int shows(int id)
    {
        // The shadow reports the resource id the background drawable was made from, so results
        // compare straight against the R.drawable ids above.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
