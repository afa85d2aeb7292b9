package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ubee.ServerSetup;
import in.ubee.api.communication.RequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathfinderTest {

	private static final Heuristic<NodeData> NONE = (from, to) -> 0;

	@Test
	public void shortestRouteOnServedGraphAndNoneToUnconnectedNode() throws Exception {
		ServerSetup.init();
		ResultFuture<JSONObject> served = new ResultFuture<>();
		RequestBuilder.build(new SimpleApiRequest(new ErrorHandlerRegistry()) {
			@Override
			public ApiRequest createRequest() {
				return new ApiRequest(AppContext.get(), RequestFactory.floorPlan("r2"));
			}
		}, served);
		List<Node<NodeData>> nodes = new Graph<>(NodeData.buildGraph(NodeData.parseNodes(served.get()))).getNodes();

		Pathfinder<NodeData> finder = new Pathfinder<>(new Graph<>(nodes));
		finder.start(nodes.get(0), NONE);
		assertEquals(route(nodes, 4, 3, 0), finder.findPath(nodes.get(4)));
		assertEquals(route(nodes, 2, 1, 0), finder.findPath(nodes.get(2)));
		assertNull(finder.findPath(nodes.get(5)));

		// a destination next to an already expanded node is still searched for
		finder = new Pathfinder<>(new Graph<>(nodes));
		finder.start(nodes.get(0), NONE);
		assertEquals(route(nodes, 1, 0), finder.findPath(nodes.get(1)));
		assertEquals(route(nodes, 4, 3, 0), finder.findPath(nodes.get(4)));

		// a destination found next to the previous one gets its shortest route
		finder = new Pathfinder<>(new Graph<>(nodes));
		finder.start(nodes.get(0), NONE);
		assertEquals(route(nodes, 1, 0), finder.findPath(nodes.get(1)));
		assertEquals(route(nodes, 2, 1, 0), finder.findPath(nodes.get(2)));
	}

	private static List<Node<NodeData>> route(List<Node<NodeData>> nodes, Integer... indexes) {
		List<Node<NodeData>> route = new ArrayList<>();
		for (int index : Arrays.asList(indexes)) {
			route.add(nodes.get(index));
		}
		return route;
	}
}
