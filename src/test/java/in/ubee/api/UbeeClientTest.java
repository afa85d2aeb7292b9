package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import in.ubee.ServerSetup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
