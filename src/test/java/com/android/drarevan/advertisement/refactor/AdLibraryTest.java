/*
 * Exercises the refactored ad classes around the Google Mobile Ads AdView under Robolectric. Each
 * test builds a host activity, attaches an ad to it and checks where the AdView ends up: in the
 * host's layout, in the preference screen's view tree, in a window of its own, or nowhere. Host
 * forwards its resume, pause and destroy to whatever listener was handed to setListener, which is
 * how a failed load gets retried on resume and dropped on destroy. Loading and placing run through
 * posted messages, so each step ends by idling the main looper.
 */
package com.android.drarevan.advertisement.refactor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

	/** A host as the app writes one: it keeps the ad and forwards its lifecycle. */
	public static class Host extends Activity implements IADListenerContainer {
		RelativeLayout parent;
		/**
		 * Typed Object because the ads hand over different listener kinds; the lifecycle methods
		 * forward only when it is an ISettingADListener, and the preview tests cast it to
		 * IPreviewADListener.
		 */
		Object listener;
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			parent = new RelativeLayout(this);
			setContentView(parent);
		}
		public void setListener(Object listener) { this.listener = listener; }
		@Override
		protected void onResume() {
			super.onResume();
			if (listener instanceof ISettingADListener) ((ISettingADListener) listener).onResume();
		}
		@Override
		protected void onPause() {
			// Pause and destroy forward before the superclass call and resume after it, so the
			// listener sees the activity still running on the way down and already running on the
			// way up.
			if (listener instanceof ISettingADListener) ((ISettingADListener) listener).onPause();
			super.onPause();
		}
		@Override
		protected void onDestroy() {
			if (listener instanceof ISettingADListener) ((ISettingADListener) listener).onDestroy();
			super.onDestroy();
		}
	}

	public static class SettingsHost extends PreferenceActivity implements IADListenerContainer {
		/**
		 * Ignores the listener, so this host forwards no lifecycle calls; the test on it checks
		 * only where the banner is placed.
		 */
		public void setListener(Object listener) { }
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Drops the load the constructor started and reports a failure instead. */
	private static void failFirstLoad(GoogleMobAD ad) {
		// With the listener detached, idling lets the constructor's pending load finish unheard;
		// restoring the listener and calling onAdFailedToLoad with NO_FILL then makes the ad see a
		// failure instead.
		AdView view = ad.getGoogleAdView();
		AdListener listener = view.getAdListener();
		view.setAdListener(null);
		idle();
		view.setAdListener(listener);
		listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	@Test
	public void bannerIsPlacedInTheHostLayout() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		PseudoCheckBoxMobAD ad = new PseudoCheckBoxMobAD(host, "unit", AbstractAD.BANNERSIZE);
		ad.setSettingListener(host);
		ad.setAdvertisementParent(host.parent);
		idle();
		assertSame(host.parent, ad.getGoogleAdView().getParent());
	}

	@Test
	public void resumeRetriesAfterAFailedLoad() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		ForeGroundFishActivityMobAD ad = new ForeGroundFishActivityMobAD(host, "unit", AbstractAD.MEDIUMSIZE);
		ad.setSettingListener(host);
		ad.setAdvertisementParent(host.parent);
		failFirstLoad(ad);
		assertNull(ad.getGoogleAdView().getParent());
		// The pause and resume reach the ad through Host.onResume, and the test expects that to
		// start a new load that places the banner once the looper idles.
		controller.pause().resume();
		idle();
		assertSame(host.parent, ad.getGoogleAdView().getParent());
	}

	@Test
	public void destroyedHostGetsNoBanner() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		PseudoCheckBoxMobAD ad = new PseudoCheckBoxMobAD(controller.get(), "unit", AbstractAD.BANNERSIZE);
		ad.setSettingListener(controller.get());
		ad.setAdvertisementParent(controller.get().parent);
		failFirstLoad(ad);
		ActivityController<Host> fishController = Robolectric.buildActivity(Host.class).setup();
		ForeGroundFishActivityMobAD fish = new ForeGroundFishActivityMobAD(fishController.get(), "unit", AbstractAD.BANNERSIZE);
		fish.setSettingListener(fishController.get());
		fish.setAdvertisementParent(fishController.get().parent);
		failFirstLoad(fish);
		// Both hosts are destroyed while their first load stands failed, so neither ad may place
		// its banner when the later posted work runs.
		controller.pause().stop().destroy();
		fishController.pause().stop().destroy();
		idle();
		assertNull(ad.getGoogleAdView().getParent());
		assertNull(fish.getGoogleAdView().getParent());
	}

	@Test
	public void bannerIsPlacedAtTheFootOfPreferences() {
		SettingsHost host = Robolectric.buildActivity(SettingsHost.class).setup().get();
		SettingMobAD ad = new SettingMobAD(host, "unit");
		ad.setSettingListener(host);
		idle();
		// A root view equal to the decor view means the banner sits somewhere in the activity's
		// own view tree; the second ad repeats the check with the mediator ad type.
		assertSame(host.getWindow().getDecorView(), ad.getGoogleAdView().getRootView());
		SettingMobAD mediated = new SettingMobAD(host, "unit", AbstractAD.BANNERSIZE, AbstractAD.ADMOBMEDIATORAD);
		mediated.setSettingListener(host);
		idle();
		assertSame("mediated banner", host.getWindow().getDecorView(), mediated.getGoogleAdView().getRootView());
	}

	@Test
	public void previewBannerFloatsWhileThePreviewRenders() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		PreviewMobAD ad = new PreviewMobAD(host, "unit", host, AbstractAD.BANNERSIZE);
		IPreviewADListener preview = (IPreviewADListener) host.listener;
		preview.onPreviewStateChanged(true);
		preview.onVisibilityStateChanged(true);
		idle();
		// Previewing and visible are not enough; the banner appears only after
		// onRenderableStateChanged.
		assertNull(ad.getGoogleAdView().getParent());
		preview.onRenderableStateChanged();
		idle();
		// The parent is the floating window the ad added to the window manager; ending the preview
		// has to detach the banner and remove that window too.
		View window = (View) ad.getGoogleAdView().getParent();
		assertTrue(windows().contains(window));
		preview.onPreviewStateChanged(false);
		idle();
		assertNull(ad.getGoogleAdView().getParent());
		assertTrue(!windows().contains(window));
	}

	@Test
	public void previewBannerFadesOutAndShowsAgain() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		PreviewMobAD ad = new PreviewMobAD(host, "unit", host, AbstractAD.BANNERSIZE);
		IPreviewADListener preview = (IPreviewADListener) host.listener;
		preview.onPreviewStateChanged(true);
		showPreview(preview);
		// mHandle is static, so this message goes to the handler shared by all PreviewMobAD
		// instances; idleFor then runs the fade-out's one second.
		PreviewMobAD.mHandle.sendEmptyMessage(PreviewMobAD.HIDEADWITHANIMATION);
		idleFor(1000);
		assertNull(ad.getGoogleAdView().getParent());
		showPreview(preview);
		PreviewMobAD.mHandle.sendEmptyMessage(PreviewMobAD.HIDEADWITHANIMATION);
		// Showing again before that second has passed has to cancel the pending removal, so the
		// window is still attached after the idle.
		showPreview(preview);
		idleFor(1000);
		assertTrue("shown again while fading out", windows().contains(ad.getGoogleAdView().getParent()));
	}

	private static void showPreview(IPreviewADListener preview) {
		preview.onVisibilityStateChanged(true);
		preview.onRenderableStateChanged();
		idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return Shadow.<ShadowWindowManagerImpl>extract(wm).getViews();
	}
}
