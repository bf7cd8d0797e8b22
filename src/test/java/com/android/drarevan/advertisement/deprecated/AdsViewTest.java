/*
 * Drives AdsView, the deprecated banner window, through AdUtil's messages under Robolectric, then
 * checks the window manager's list of attached views and the ad view's parent. setUp builds the
 * view with a host whose getAdvertisement reads the field ad, and that field is set only after the
 * view exists, so the host hands out the ad lazily. resumeAndShow resumes and then shows, idling
 * the main looper after each message so the posted work runs before the next step, and both tests
 * start from that shown state.
 */
package com.android.drarevan.advertisement.deprecated;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private WindowManager wm;
    private AdsView adsView;
    private AdBase ad;

    @Before
    public void setUp() {
        wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        adsView = new AdsView(new AdvertisementHost() {
            public Context getApplicationContext() {
                return app;
            }

            public AdBase getAdvertisement() {
                return ad;
            }
        });
        ad = new GoogleAdvertisement(app, adsView, "unit");
    }

    private List<View> windows() {
        // Robolectric's shadow window manager keeps the views added through addView, so membership
        // in this list means the banner window is attached.
        return Shadow.<ShadowWindowManagerImpl>extract(wm).getViews();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resumeAndShow() {
        AdUtil.getInstance().sendMsgToAd(AdsView.RESUMEAD);
        idle();
        AdUtil.getInstance().startShowAd();
        idle();
        assertTrue(windows().contains(adsView));
        assertSame(adsView, ad.getAdView().getParent());
    }

    @Test
    public void resumeShowsTheBannerWindowAndHideRemovesIt() {
        resumeAndShow();
        AdUtil.getInstance().sendMsgToAd(AdsView.HIDEAD);
        idle();
        assertFalse(windows().contains(adsView));
        assertNull(ad.getAdView().getParent());
    }

    @Test
    public void bannerFadesOutByItselfAfterThreeSeconds() throws InterruptedException {
        resumeAndShow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // idleFor advances only the looper's clock; the sleep lets real time pass as well, so a
        // delay measured by the wall clock has also run out before the second idle runs what it
        // posted.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(windows().contains(adsView));
        assertNull(ad.getAdView().getParent());
    }
}
