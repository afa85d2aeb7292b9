package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import in.ubee.ServerSetup;
import in.ubee.api.Services;
import in.ubee.api.Ubee;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdRequests;
import in.ubee.api.ads.feed.AdFeedAdapter;
import in.ubee.api.ads.feed.AdFeedItemListener;
import in.ubee.api.ads.feed.AdFeedItemView;
import in.ubee.api.ads.feed.AdFeedListener;
import in.ubee.api.ads.nativeads.NativeAdManager;
import in.ubee.api.ads.nativeads.NativeAdResponse;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.private_.ResultFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Native ads, the ad feed, ad categories, retails near an offer and ads in a ListView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class AdFeedTest {

	private StubServer server;
	private Activity activity;
	private final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.init();
		server.clearRequests();
		Services.initPrimaryConfig(RuntimeEnvironment.getApplication(), "ads-key", "ads-secret");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void categoriesArriveSortedForTheLocale() throws Exception {
		ResultFuture<List<Category>> result = new ResultFuture<>();
		AdRequests.fetchCategories(activity, new Locale("pt", "BR"), result);

		List<Category> categories = result.get();
		assertEquals("c1", categories.get(0).getId());
		assertEquals("c2", categories.get(1).getId());
		assertEquals("pt-BR", server.lastRequest("/api/v1/categories").param("locale"));
	}

	@Test
	public void feedPagesFollowTheTokenAndOffersGiveTheirNearRetails() throws Exception {
		AdFeedAdapter feed = new AdFeedAdapter(activity, AdType.NATIVE_OFFER, 1);
		feed.setAdFeedListener(new AdFeedListener() {
			public void onPageLoaded(int page, int count) {
				events.add(page + ":" + count);
			}

			public void onAdError(AdError adError) {
				events.add(adError.name());
			}
		});
		feed.loadFeed(new AdRequest());
		waitFor(() -> events.contains("1:2"));
		assertFalse(lastAdBody().contains("feed_token"));
		feed.loadNextPage();
		waitFor(() -> events.contains("2:1"));
		assertTrue(lastAdBody().contains("\"feed_token\":\"p2\""));
		assertTrue(lastAdBody().contains("\"limit\":10"));
		assertEquals(3, feed.getCount());

		Ad offer = feed.getContent(0);
		assertEquals("Ubee shoes", offer.getTitle());
		AdFeedItemView item = new AdFeedItemView(activity);
		item.setAdListener(new AdFeedItemListener() {
			public boolean onAdClicked(AdFeedItemView view) {
				events.add("click");
				return false;
			}

			public void onAdViewReady(AdFeedItemView view) {
			}

			public void onAdError(AdFeedItemView view, AdError adError) {
			}
		});
		item.loadFrom(offer);
		item.performClick();
		assertTrue(events.contains("click"));
		Activity click = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> server.lastRequest("/api/v1/ads/o1/click") != null);
		Intent landing = shadowOf(click).getNextStartedActivity();
		assertEquals(server.getUrl() + "/ads/pages/landing.html", ((AdClick) landing.getSerializableExtra("ad_click_urls")).getUrl());
		RetailsRequestListener nearest = new RetailsRequestListener() {
			public void onRequestFinished(List<Retail> retails) {
				events.add(retails.stream().map(Retail::getId).collect(Collectors.joining(" ")));
			}

			public void onRequestFailed(UbeeAPIException exception) {
				events.add(exception.toString());
			}
		};
		Ubee.requestNearestRetailsByOffer(activity, offer, -23.5, -46.6, 2, nearest);
		waitFor(() -> events.contains("r1 r2"));
		StubServer.Request near = server.lastRequest("/api/v1/ads/o1/nearest_retails");
		assertEquals("-23.5", near.param("lat"));
		assertEquals("-46.6", near.param("lon"));
		Ubee.requestNearestRetailsByOffer(activity, offer, -22.9, -43.2, 1, nearest);
		waitFor(() -> events.contains("r2"));

		Ad notOffer = new Ad("t", null, null, null, null, null, false, null);
		ResultFuture<List<Retail>> refused = new ResultFuture<>();
		AdRequests.findNearestRetails(activity, notOffer, 0, 0, 2, refused);
		try {
			refused.get();
			throw new AssertionError("a non-offer ad found retails");
		} catch (AdvertisementRequestException expected) {
		}
	}

	@Test
	public void aFeedReloadedWhileTheListenersNextPageLoadsStartsOver() throws Exception {
		AdFeedAdapter feed = new AdFeedAdapter(activity, AdType.NATIVE_OFFER, 1);
		feed.setAdFeedListener(new AdFeedListener() {
			public void onPageLoaded(int page, int count) {
				events.add(page + ":" + count);
				if (events.size() == 1) {
					feed.loadNextPage();
				}
			}

			public void onAdError(AdError adError) {
				events.add(adError.name());
			}
		});
		feed.loadFeed(new AdRequest());
		waitFor(() -> events.contains("1:2"));
		feed.loadFeed(new AdRequest());
		waitFor(() -> events.size() == 2);
		assertEquals(Arrays.asList("1:2", "1:2"), events);
	}

	@Test
	public void nativeAdFieldsComeFromTheServerAndPerformClickRecordsTheClick() throws Exception {
		final NativeAdResponse[] received = new NativeAdResponse[1];
		NativeAdManager.requestAd(activity, new AdRequest(), new NativeAdManager.RequestListener() {
			public void onAdReceived(NativeAdResponse response) {
				received[0] = response;
			}

			public void onAdError(AdError adError) {
				events.add(adError.name());
			}
		});
		waitFor(() -> received[0] != null || !events.isEmpty());
		NativeAdResponse ad = received[0];
		assertEquals("Ubee coffee", ad.getTitle());
		assertEquals("Two for one until noon", ad.getDescription());
		assertEquals(4.5, ad.getRating(), 0);
		assertEquals("2x1", ad.getHighlightText());
		assertEquals("Get it", ad.getCallToAction());
		assertEquals(server.getUrl() + "/ads/pages/notification.png", ad.getMainImageUrl());

		ad.registerImpression(activity);
		ad.performClick(activity);
		Intent click = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(AdActivity.class, click).setup();
		waitFor(() -> server.lastRequest("/api/v1/ads/na1/click") != null
				&& server.lastRequest("/api/v1/ads/na1/visualization") != null);
	}

	@Test
	public void listViewAdapterPutsAnAdAtEveryNthRow() throws Exception {
		final List<AdView> inflated = new ArrayList<>();
		Context context = new ContextWrapper(activity) {
			@Override
			public Object getSystemService(String name) {
				if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
					return super.getSystemService(name);
				}
				return new LayoutInflater(activity) {
					@Override
					public LayoutInflater cloneInContext(Context newContext) {
						return this;
					}

					@Override
					public View inflate(int resource, ViewGroup root) {
						AdView adView = new AdView(activity);
						inflated.add(adView);
						return adView;
					}
				};
			}
		};
		ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("r0", "r1", "r2", "r3", "r4", "r5"));
		AdvertisementAdapter adapter = new AdvertisementAdapter(context, rows, 1, 3);

		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getView(i, null, null);
		}
		waitFor(() -> adapter.getCount() == 7);
		assertEquals(1, inflated.size());
		assertNull(adapter.getItem(3));
		assertTrue(adapter.getView(3, null, null) instanceof AdView);
		// ListView's recycler keeps one scrap list per view type, indexed by the type
		assertTrue(adapter.getItemViewType(3) + " of " + adapter.getViewTypeCount(),
				adapter.getItemViewType(3) < adapter.getViewTypeCount());
		assertEquals("r2", adapter.getItem(2));
		assertEquals("r3", adapter.getItem(4));
	}

	private String lastAdBody() {
		return server.lastRequest("/api/v1/ads_feed").bodyText();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		ServerSetup.waitFor(condition, events::toString);
	}
}
