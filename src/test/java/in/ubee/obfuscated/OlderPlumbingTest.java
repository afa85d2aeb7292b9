package in.ubee.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.wifi.ScanResult;

import in.ubee.ServerSetup;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.models.IndoorPosition;
import in.ubee.models.LocationRecord;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailNotFoundException;
import in.ubee.resources.exception.ApplicationException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UndefinedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OlderPlumbingTest {

    private StubServer server;
    private AppState state;

    @Before
    public void setUp() throws Exception {
        server = ServerSetup.start();
        state = new AppState(RuntimeEnvironment.getApplication()) {
            @Override
            protected ErrorHandlerManager createErrorHandlerManager() {
                ErrorHandlerManager handlers = new ErrorHandlerManager();
                handlers.addErrorHandler(RetailException.handler);
                handlers.addErrorHandler(ApplicationException.ERROR_HANDLER);
                return handlers;
            }
        };
    }

    @Test
    public void jsonModelRoundTripsItsAnnotatedFields() throws Exception {
        IndoorPosition position = new IndoorPosition(new JSONObject(
                "{\"x\":1.5,\"y\":2,\"z\":1,\"precision\":30,\"retail_id\":\"r1\",\"ts\":42}"));
        assertEquals(1.5f, position.getX(), 0);
        assertEquals(1, position.getZ());
        JSONObject written = position.parseToJSON();
        assertEquals(42L, written.getLong("ts"));
        assertFalse(written.has("lat"));
        assertEquals(position, new IndoorPosition(written));

        ScanResult scan = new ScanResult();
        scan.BSSID = "00:11:22:33:44:55";
        scan.level = -60;
        LocationRecord record = new LocationRecord();
        record.setMeasures(Collections.singletonList(scan));
        JSONObject sent = LocationRecord.toJson(Collections.singletonList(record))
                .getJSONArray("locations_data").getJSONObject(0);
        assertEquals(-60, sent.getJSONArray("measures").getJSONObject(0).getInt("level"));
        LocationRecord back = new LocationRecord();
        back.parseFromJSON(sent);
        assertEquals(sent.toString(), back.parseToJSON().toString());
    }

    @Test
    public void configRefreshAppliesServedValuesOverDefaults() throws Exception {
        LocationConfig config = LocationConfig.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && config.getGpsScanTimeout() != 5000L; i++) {
            Thread.sleep(50);
        }
        assertEquals(5000L, config.getGpsScanTimeout());
        assertEquals(15000L, config.getNetworkScanTimeout());
        assertTrue(server.lastRequest("/mobile-api-scan/config/v0.1.3/location-service.conf") != null);
    }

    @Test
    public void servedErrorCodesBecomeApiExceptions() throws Exception {
        String token = state.getHttpClient()
                .authenticate(ServiceUrls.mapsTokenUrl.getUrl(), "app", "secret").getString("access_token");
        assertEquals(2, state.getHttpClient().fetchJson(ServiceUrls.getRetailsUrl(token))
                .getJSONArray("retails").length());
        try {
            state.getHttpClient().fetchJson(ServiceUrls.getRetailMapsUrl("unknown", token));
            fail();
        } catch (RetailNotFoundException e) {
            UbeeAPIException mapped = ExceptionMapping.parseException(e);
            assertEquals("Invalid retail id ", mapped.getMessage());
        }
        state.checkResponseErrors(new JSONObject("{\"errors\":[\"application.maintenance#2\"]}"));
        try {
            state.checkResponseErrors(new JSONObject("{\"errors\":[\"weather.sunny\"]}"));
            fail();
        } catch (UndefinedException expected) {
        }
        try {
            state.getHttpClient().fetchJson(ServiceUrls.getRetailsUrl("expired"));
            fail();
        } catch (Exception e) {
            assertTrue(ExceptionMapping.parseException(e) instanceof UnauthorizedAccessException);
        }
    }

    @Test(expected = IOException.class)
    public void aReadThatFailsMidwayIsAnError() throws Exception {
        StreamReader.readStream(new SequenceInputStream(
                new ByteArrayInputStream("{\"retails\":[\n".getBytes("UTF-8")),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                }));
    }

    @Test(expected = GraphEmptyException.class)
    public void aServedGraphErrorBecomesItsGraphException() throws Exception {
        ErrorHandlerManager handlers = new ErrorHandlerManager();
        handlers.addErrorHandler(GraphException.graphErrorHandler);
        handlers.responseHandler(new JSONObject("{\"errors\":[\"graph.empty#0\"]}"));
    }
}
