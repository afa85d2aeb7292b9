package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.ubee.ServerSetup;
import in.ubee.models.Retail;
import in.ubee.private_.Graph;
import in.ubee.private_.Node;
import in.ubee.private_.NodeData;
import in.ubee.private_.ResultFuture;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UbeeSdkTest {

	@Test
	public void afterInitTheSdkReturnsTheServedRetailsRouteGraphAndPage() throws Exception {
		StubServer server = ServerSetup.init();
		UbeeSdk sdk = UbeeSdk.getInstance(RuntimeEnvironment.getApplication());

		ResultFuture<List<Retail>> retails = new ResultFuture<>();
		sdk.requestRetails(retails);
		assertEquals("r2", retails.get().get(1).getId());
		assertEquals("maps-key", server.lastRequest("/api/v1/retails").param("app_id"));

		ResultFuture<Graph<NodeData>> graph = new ResultFuture<>();
		sdk.requestRouteGraph("r1", graph);
		List<Node<NodeData>> nodes = graph.get().getNodes();
		assertEquals(4, nodes.size());
		assertEquals("store.a1", nodes.get(2).getValue().getSvgId());
		assertEquals(nodes.get(0), nodes.get(2).getEdges().get(0).getTarget());

		ResultFuture<String> page = new ResultFuture<>();
		sdk.requestHtml(server.getUrl() + "/ads/pages/landing.html", page);
		assertTrue(page.get().contains("Ubee landing page"));
	}
}
