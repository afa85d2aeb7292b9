package in.ubee.api.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.private_.Graph;
import in.ubee.private_.Heuristic;
import in.ubee.private_.Node;
import in.ubee.private_.NodeData;
import in.ubee.private_.Pathfinder;

import java.util.List;

/**
 * Traces routes on the retail's floor graph (A* through Pathfinder) between the graph nodes
 * nearest to two points, and draws the part of the route on the floor shown. Trace and update
 * return the number of nodes on the route (1: already at the goal), or 0 when there is none.
 */
class RouteView extends View {

	private static final Heuristic<NodeData> DISTANCE = new Heuristic<NodeData>() {
		@Override
		public double estimate(Node<NodeData> n1, Node<NodeData> n2) {
			NodeData a = n1.getValue();
			NodeData b = n2.getValue();
			return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
		}
	};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RetailMap mRetailMap;
	private MapSvgObject mPlan;
	private Graph<NodeData> mGraph;
	private Node<NodeData> mGoal;
	private List<Node<NodeData>> mRoute;

	RouteView(Context context) {
		super(context);
		mPaint.setColor(Color.rgb(0, 122, 255));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
	}

	void loadRetailMap(RetailMap retailMap, MapSvgObject plan) {
		mRetailMap = retailMap;
		mPlan = plan;
		requestLayout();
		invalidate();
	}

	void setGraph(Graph<NodeData> graph) {
		mGraph = graph;
	}

	boolean isRouteAvailable() {
		return mGraph != null;
	}

	void setRouteColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/** Traces from a point of the given floor to a point of the floor shown, on the given graph. */
	int traceRoute(PointF from, RetailMap fromMap, PointF to, Graph<NodeData> graph) {
		if (graph != null) {
			mGraph = graph;
		}
		return traceRoute(from, fromMap, to, mRetailMap);
	}

	int traceRoute(PointF from, RetailMap fromMap, PointF to, RetailMap toMap) {
		clearRoute();
		if (mGraph == null || fromMap == null || toMap == null) {
			return 0;
		}
		mGoal = nearestNode(to, toMap.getFloor());
		return updateRoute(from, fromMap);
	}

	/** Traces again from the user's new point to the same goal. */
	int updateRoute(PointF from, RetailMap fromMap) {
		Node<NodeData> origin = fromMap != null ? nearestNode(from, fromMap.getFloor()) : null;
		if (mGoal == null || origin == null) {
			return 0;
		}
		Pathfinder<NodeData> pathfinder = new Pathfinder<NodeData>(mGraph);
		pathfinder.start(origin, DISTANCE);
		List<Node<NodeData>> path = pathfinder.findPath(mGoal);
		// The path runs from the goal back to the origin; a search that missed the goal ends elsewhere.
		mRoute = path != null && !path.isEmpty() && path.get(0) == mGoal ? path : null;
		invalidate();
		return mRoute != null ? mRoute.size() : 0;
	}

	void clearRoute() {
		mGoal = null;
		mRoute = null;
		invalidate();
	}

	private Node<NodeData> nearestNode(PointF point, int floor) {
		Node<NodeData> nearest = null;
		double best = Double.MAX_VALUE;
		for (Node<NodeData> node : mGraph.getNodes()) {
			NodeData data = node.getValue();
			double distance = Math.hypot(data.getX() - point.x, data.getY() - point.y);
			if (data.getZ() == floor && distance < best) {
				best = distance;
				nearest = node;
			}
		}
		return nearest;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mPlan != null) {
			setMeasuredDimension((int) mPlan.getWidth(), (int) mPlan.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRoute == null || mRetailMap == null) {
			return;
		}
		int floor = mRetailMap.getFloor();
		for (int i = 1; i < mRoute.size(); i++) {
			NodeData a = mRoute.get(i - 1).getValue();
			NodeData b = mRoute.get(i).getValue();
			if (a.getZ() == floor && b.getZ() == floor) {
				canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), mPaint);
			}
		}
	}
}
