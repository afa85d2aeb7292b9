package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.location.LocationApi;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationManager;
import in.ubee.api.location.WifiLocationService;
import in.ubee.api.maps.OnMapsLocationListener;
import in.ubee.api.models.Location;
import in.ubee.obfuscated.LocationReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
        android.os.Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("in.ubee.api.MapsAppId", "maps-app");
        metaData.putString("in.ubee.api.MapsAppSecret", "maps-secret");
        metaData.putString("in.ubee.api.AdsAppId", "ads-app");
        metaData.putString("in.ubee.api.AdsAppSecret", "ads-secret");
        // The older client's singletons outlive a test; each test's application gets fresh ones.
        for (Class<?> type : new Class<?>[] { LocationReceiver.class, WifiLocationManager.class, LocationApi.class }) {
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

    @Test
    public void requestLocationDeliversOneFixFromTheShadowedScanAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanResult scan = new ScanResult();
        scan.BSSID = "00:11:22:33:44:55";
        scan.level = -55;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final List<Location> fixes = new ArrayList<Location>();
        OnMapsLocationListener listener = new OnMapsLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            @Override
            public void onError(LocationError error) {
            }
        };

        client.setMapsCredentials("maps-app", "maps-secret");
        client.requestLocation(app, listener);
        for (int i = 0; i < 200 && fixes.isEmpty(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
                Robolectric.buildIntentService(WifiLocationService.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, fixes.size());
        assertEquals(120.5f, fixes.get(0).getX(), 0);
        assertEquals("r1", fixes.get(0).getRetailId());

        app.sendBroadcast(new Intent(WifiLocationService.getLocationAction(app))
                .putExtra("location_service.message_tag", "{\"x\":1,\"y\":2,\"z\":0,\"precision\":3}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }
}
