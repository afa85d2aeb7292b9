package in.ubee.models.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import in.ubee.ServerSetup;
import in.ubee.api.UbeeClient;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.models.UBRetail;
import in.ubee.models.persistence.models.UBRetailMap;
import in.ubee.models.persistence.models.UBStore;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

    @Test
    public void savesAndFindsTheServedRetailsMapsAndStores() throws Exception {
        ServerSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = ServerSetup.metaData();
        metaData.putString("in.ubee.api.MapsAppId", "maps-app");
        metaData.putString("in.ubee.api.MapsAppSecret", "maps-secret");
        UbeeClient client = UbeeClient.initializeWithReset(app, true);

        UBRetail.getDatabaseManager().override(UBRetail.parseRetailListFromJSON(client.requestRetails()));
        List<UBRetail> found = UBRetail.getDatabaseManager().findByName("O'Hara");
        assertEquals(1, found.size());
        assertEquals("r2", found.get(0).getId());

        UBRetail mall = UBRetail.getDatabaseManager().findById("r1");
        UBRetailMap.getDatabaseManager().override(mall, UBRetailMap.parseMapListFromJSON(client.requestMaps("r1")));
        assertEquals(2, mall.getMaps(true).size());
        assertEquals(1, UBRetailMap.getDatabaseManager().findById("m2").getFloor());

        List<UBStore> stores = UBStore.parseStoreListFromJSON(client.requestAreas("r1"));
        for (UBStore store : stores) {
            store.setRetail(mall);
        }
        UBStore.getDatabaseManager().saveAll(stores);
        List<UBStore> coffee = UBStore.getDatabaseManager().findByNameAndRetailId("Joe's", "r1");
        assertEquals(1, coffee.size());
        assertEquals("Joe's Coffee", coffee.get(0).getName());
        assertEquals(3, UBStore.getDatabaseManager().findByRetailId("r1").size());
    }

    @Test(expected = InvalidMappingException.class)
    public void aRetailListWithABadEntryIsRejected() throws Exception {
        UBRetail.parseRetailListFromJSON(new JSONObject(
                "{\"retails\":[{\"id\":\"r1\",\"name\":\"Mall One\"},null]}"));
    }
}
