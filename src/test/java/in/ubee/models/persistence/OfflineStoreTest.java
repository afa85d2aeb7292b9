package in.ubee.models.persistence;

import static org.junit.Assert.assertEquals;

import in.ubee.models.persistence.database.DatabaseManager;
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
    public void savesAndFindsRetailsMapsAndStores() throws Exception {
        DatabaseManager.init(RuntimeEnvironment.getApplication(),
                new Class<?>[] { UBRetail.class, UBRetailMap.class, UBStore.class });

        List<UBRetail> retails = UBRetail.parseRetailListFromJSON(new JSONObject(
                "{\"retails\":[{\"id\":\"r1\",\"name\":\"Mall One\"},{\"id\":\"r2\",\"name\":\"O'Hara Center\"}]}"));
        UBRetail.getDatabaseManager().override(retails);
        List<UBRetail> found = UBRetail.getDatabaseManager().findByName("O'Hara");
        assertEquals(1, found.size());
        assertEquals("r2", found.get(0).getId());

        UBRetail mall = UBRetail.getDatabaseManager().findById("r1");
        UBRetailMap.getDatabaseManager().override(mall, UBRetailMap.parseMapListFromJSON(new JSONObject(
                "{\"retail_maps\":[{\"id\":\"m1\",\"floor\":0,\"version\":2},{\"id\":\"m2\",\"floor\":1}]}")));
        assertEquals(2, mall.getMaps(true).size());
        assertEquals(2L, UBRetailMap.getDatabaseManager().findById("m1").getVersion());

        List<UBStore> stores = UBStore.parseStoreListFromJSON(new JSONObject(
                "{\"areas\":[{\"id\":\"a1\",\"name\":\"Joe's Coffee\"},{\"id\":\"a2\",\"name\":\"Books\"}]}"));
        for (UBStore store : stores) {
            store.setRetail(mall);
        }
        UBStore.getDatabaseManager().saveAll(stores);
        List<UBStore> coffee = UBStore.getDatabaseManager().findByNameAndRetailId("Joe's", "r1");
        assertEquals(1, coffee.size());
        assertEquals("Joe's Coffee", coffee.get(0).getName());
        assertEquals(2, UBStore.getDatabaseManager().findByRetailId("r1").size());
    }
}
