package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.ServerSetup;
import in.ubee.api.ads.AdConfig;
import in.ubee.api.ads.AdFetcher;
import in.ubee.api.ads.AdReceived;
import in.ubee.api.ads.AdRequestListener;
import in.ubee.api.ads.AdViewType;
import in.ubee.api.ads.BannerAdView;
import in.ubee.api.ads.OnAdReceivedListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationManager;
import in.ubee.api.location.WifiLocationService;
import in.ubee.api.maps.OnMapsLocationListener;
import in.ubee.api.models.Location;
import in.ubee.models.Advertisement;
import in.ubee.models.IndoorPosition;
import in.ubee.obfuscated.AdViewController;
import in.ubee.obfuscated.LocationReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UbeeClientTest {

    private StubServer server;
    private UbeeClient client;

    @Before
    public void setUp() throws Exception {
        server = ServerSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle metaData = ServerSetup.metaData();
        metaData.putString("in.ubee.api.MapsAppId", "maps-app");
        metaData.putString("in.ubee.api.MapsAppSecret", "maps-secret");
        metaData.putString("in.ubee.api.AdsAppId", "ads-app");
        metaData.putString("in.ubee.api.AdsAppSecret", "ads-secret");
        // The older client's singletons outlive a test; each test's application gets fresh ones.
        for (Class<?> type : new Class<?>[] { LocationReceiver.class, WifiLocationManager.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        client = UbeeClient.initializeWithReset(app, true);
    }

    @Test
    public void initializeTakesCredentialsFromMetaDataAndRequestMapsReturnsTheServedList() throws Exception {
        assertEquals("maps-app", client.getApiCredentials().getAppId());
        assertEquals("ads-app", client.getAdsCredentials().getAppId());
        JSONObject maps = client.requestMaps("r1");
        assertEquals(2, maps.getJSONArray("retail_maps").length());
        assertEquals("m2", maps.getJSONArray("retail_maps").getJSONObject(1).getString("id"));
        assertNotNull(server.lastRequest("/api/v1/oauth/token"));
    }

    /**
     * The device sees one known access point; the location providers are off.
     */
    private static void shadowScan(Application app) {
        shadowScan(app, "00:11:22:33:44:55");
    }

    private static void shadowScan(Application app, String bssid) {
        ScanResult scan = new ScanResult();
        scan.BSSID = bssid;
        scan.level = -55;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * Runs the started services and the main looper until the condition holds or 10 s pass.
     */
    private static void runUntil(Application app, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
                Robolectric.buildIntentService(WifiLocationService.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void registeredActivityShowsTheServedBannerAndTheImpressionReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> shown = addedViews(activity);
        client.setAdsCredentials("ads-app", "ads-secret");
        client.registerActivityForAds(activity, AdViewType.BANNER_BOTTOM, null);
        runUntil(app, () -> !shown.isEmpty());
        BannerAdView banner = (BannerAdView) shown.get(0);
        assertTrue(((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() > 0);
        runUntil(app, () -> impressions().toString().contains("ad=ad-banner_p_"));
        assertTrue(impressions().toString().contains("ad=ad-banner_p_"));
        client.unregisterActivityForAds(activity);
    }

    /**
     * Collects the views added to the activity's content.
     */
    private static List<View> addedViews(Activity activity) {
        final List<View> added = new ArrayList<View>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        added.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return added;
    }

    @Test
    public void adViewControllerLoadsAndShowsTheServedBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> shown = addedViews(activity);
        client.setAdsCredentials("ads-app", "ads-secret");
        AdViewController controller = new AdViewController(activity);
        controller.setUp(activity, AdViewType.BANNER_TOP, null);
        controller.load(activity, null, null);
        runUntil(app, () -> !shown.isEmpty());
        assertTrue(((BitmapDrawable) ((BannerAdView) shown.get(0)).getDrawable()).getBitmap().getWidth() > 0);
        runUntil(app, () -> impressions().toString().contains("ad=ad-banner_p_"));
        assertTrue(impressions().toString().contains("ad=ad-banner_p_"));
        controller.destroy();
    }

    @Test
    public void adViewControllerHandsTheLoadedAdToTheCallersListenerToShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> shown = addedViews(activity);
        final List<AdReceived> received = Collections.synchronizedList(new ArrayList<AdReceived>());
        OnAdReceivedListener listener = new OnAdReceivedListener() {
            @Override
            public void onAdReceived(AdReceived ad) {
                received.add(ad);
            }

            @Override
            public void onNoAdReceived() {
            }
        };
        client.setAdsCredentials("ads-app", "ads-secret");
        AdViewController controller = new AdViewController(activity);
        controller.setUp(activity, AdViewType.BANNER_TOP, listener);
        controller.load(activity, null, listener);
        runUntil(app, () -> !received.isEmpty() || !shown.isEmpty());
        assertTrue("shown before the caller's show()", shown.isEmpty());
        assertEquals(1, received.size());

        received.get(0).show();
        runUntil(app, () -> !shown.isEmpty());
        assertTrue(((BitmapDrawable) ((BannerAdView) shown.get(0)).getDrawable()).getBitmap().getWidth() > 0);
        controller.destroy();
    }

    @Test
    public void adsCredentialsStartNotificationAdsFromTheServedAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        client.setAdsCredentials("ads-app", "ads-secret");
        runUntil(app, () -> shadowOf(manager).getNotification(1523) != null);
        assertEquals("Coffee at Joe's",
                shadowOf(shadowOf(manager).getNotification(1523)).getContentTitle().toString());
        runUntil(app, () -> impressions().contains("ad=ad-notification"));
        assertTrue(impressions().contains("ad=ad-notification"));
    }

    @Test
    public void aPositionSubmittedFromOnAdLoadedIsFetchedToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        client.setAdsCredentials("ads-app", "ads-secret");
        final AdFetcher fetcher = new AdFetcher(app, AdConfig.getInstance(app));
        fetcher.setDaemon(true);
        final IndoorPosition next = new IndoorPosition(new JSONObject("{\"x\":3,\"y\":4,\"z\":0,\"retail_id\":\"r1\"}"));
        final List<Advertisement> loaded = Collections.synchronizedList(new ArrayList<Advertisement>());
        AdRequestListener listener = new AdRequestListener() {
            @Override
            public void onAdLoaded(Advertisement ad) {
                loaded.add(ad);
                if (loaded.size() == 1) {
                    fetcher.submitRequest(next, this);
                }
            }

            @Override
            public void onAdShown(Advertisement ad) {
            }

            @Override
            public void onAdCancelled() {
            }

            @Override
            public void onAdRequested() {
            }

            @Override
            public void onAdError(Exception e) {
            }
        };
        fetcher.submitRequest(new IndoorPosition(new JSONObject("{\"x\":1,\"y\":2,\"z\":0,\"retail_id\":\"r1\"}")), listener);
        try {
            fetcher.start();
            runUntil(app, () -> loaded.size() >= 2);
            assertEquals(2, loaded.size());
            assertNotNull(loaded.get(1));
        } finally {
            // The config singleton outlives the test; the other tests' ad managers expect no fetch yet.
            AdConfig.getInstance(app).setLastFetchTime(0);
        }
    }

    private List<String> impressions() {
        List<String> queries = new ArrayList<String>();
        for (StubServer.Request request : server.getRequests()) {
            if (request.path.equals("/older/ads/impression.json")) {
                queries.add(request.query);
            }
        }
        return queries;
    }

    private static OnMapsLocationListener listener(final List<Location> fixes, final List<LocationError> errors) {
        return new OnMapsLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            @Override
            public void onError(LocationError error) {
                errors.add(error);
            }
        };
    }

    @Test
    public void aCallbackClearedWithNullThenUnregisteredTellsTheLocateServiceNoOneListens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        client.setMapsCredentials("maps-app", "maps-secret");
        client.registerLocationCallback(app, listener(new ArrayList<Location>(), new ArrayList<LocationError>()));
        client.registerLocationCallback(app, null);
        client.unregisterLocationCallback(app, null);

        // what the Wi-Fi locate service was told: a listener came, then none is left
        List<Boolean> listening = new ArrayList<Boolean>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            if (intent.hasExtra("service.location.register_tag")) {
                listening.add(intent.getBooleanExtra("service.location.register_tag", false));
            }
        }
        assertEquals(Arrays.asList(true, false), listening);
    }

    @Test
    public void requestLocationDeliversOneFixFromTheShadowedScanAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app);
        final List<Location> fixes = new ArrayList<Location>();
        OnMapsLocationListener listener = listener(fixes, new ArrayList<LocationError>());

        client.setMapsCredentials("maps-app", "maps-secret");
        client.requestLocation(app, listener);
        runUntil(app, () -> !fixes.isEmpty());
        assertEquals(1, fixes.size());
        assertEquals(120.5f, fixes.get(0).getX(), 0);
        assertEquals("r1", fixes.get(0).getRetailId());

        app.sendBroadcast(new Intent(WifiLocationService.getLocationAction(app))
                .putExtra("location_service.message_tag", "{\"x\":1,\"y\":2,\"z\":0,\"precision\":3}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }

    @Test
    public void aScanTheServerCannotPlaceGivesTheListenerItsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowScan(app, "66:66:66:66:66:66");
        final List<Location> fixes = new ArrayList<Location>();
        final List<LocationError> errors = new ArrayList<LocationError>();
        client.setMapsCredentials("maps-app", "maps-secret");
        client.requestLocation(app, listener(fixes, errors));
        runUntil(app, () -> !errors.isEmpty());
        assertEquals(Collections.singletonList(LocationError.UNAVAILABLE), errors);
        assertTrue(fixes.isEmpty());
    }
}
