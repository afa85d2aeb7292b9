package in.ubee.resources.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.obfuscated.CenterableView;
import in.ubee.private_.MapNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one floor plan at its own size (the parent ZoomLayout scales it): the hall, the plan, a dot
 * and the name of each store of that floor, and the highlighted point. ZoomLayout centres and fits
 * the floor's rectangle.
 */
public class MapImageView extends View implements CenterableView {

	private RetailMap mRetailMap;
	private MapSvgObject mPlan;
	private PictureDrawable mDrawable;
	private List<Store> mStores = new ArrayList<Store>();
	private PointF mHighlightPoint;

	private final Paint mStorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHallPaint = new Paint();

	public MapImageView(Context context) {
		super(context);
		mStorePaint.setColor(Color.rgb(0, 208, 208));
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mHighlightPaint.setColor(Color.rgb(255, 128, 0));
		mHallPaint.setColor(Color.TRANSPARENT);
	}

	public void loadRetailMap(RetailMap retailMap, MapSvgObject plan) {
		mRetailMap = retailMap;
		mPlan = plan;
		mDrawable = plan.render(false);
		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, (int) plan.getWidth(), (int) plan.getHeight());
		}
		requestLayout();
		invalidate();
	}

	public PictureDrawable getMapDrawable() {
		return mDrawable;
	}

	public void releaseMapDrawable() {
		mDrawable = null;
		mPlan = null;
		mRetailMap = null;
	}

	public void setStores(List<Store> stores) {
		mStores = stores != null ? stores : new ArrayList<Store>();
		invalidate();
	}

	/**
	 * The store of the shown floor whose shape ("store." + its id in the plan) holds the point, or null.
	 */
	public Store findStoreAt(PointF point) {
		if (mPlan == null) {
			return null;
		}
		MapNode node = mPlan.getNodeAt(point);
		String nodeId = node != null ? node.getAttributes().get("id") : null;
		for (Store store : mStores) {
			if (isOnThisFloor(store) && ("store." + store.getId()).equals(nodeId)) {
				return store;
			}
		}
		return null;
	}

	public void setHighlightPoint(PointF point) {
		mHighlightPoint = point;
		invalidate();
	}

	public void clearHighlight() {
		setHighlightPoint(null);
	}

	public void setStoresColor(int color) {
		mStorePaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	public void setHighlightColor(int color) {
		mHighlightPaint.setColor(color);
		invalidate();
	}

	public void setHallColor(int color) {
		mHallPaint.setColor(color);
		invalidate();
	}

	private boolean isOnThisFloor(Store store) {
		return mRetailMap != null && mRetailMap.getId().equals(store.getRetailMapId());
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
		if (mPlan == null) {
			return;
		}
		canvas.drawRect(mPlan.getFloorX(), mPlan.getFloorY(), mPlan.getFloorX() + mPlan.getFloorWidth(),
				mPlan.getFloorY() + mPlan.getFloorHeight(), mHallPaint);
		if (mDrawable != null) {
			mDrawable.draw(canvas);
		}
		float radius = 4 * getResources().getDisplayMetrics().density;
		for (Store store : mStores) {
			if (isOnThisFloor(store)) {
				PointF p = store.getPoint();
				canvas.drawCircle(p.x, p.y, radius, mStorePaint);
				if (store.getName() != null) {
					canvas.drawText(store.getName(), p.x + 2 * radius, p.y, mTextPaint);
				}
			}
		}
		if (mHighlightPoint != null) {
			canvas.drawCircle(mHighlightPoint.x, mHighlightPoint.y, 2 * radius, mHighlightPaint);
		}
	}

	// CenterableView, as ZoomLayout.centralize reads it: the floor's size, then its offset.

	@Override
	public float getCenteringWidth() {
		return mPlan != null ? mPlan.getFloorWidth() : 0;
	}

	@Override
	public float getCenteringHeight() {
		return mPlan != null ? mPlan.getFloorHeight() : 0;
	}

	@Override
	public float getCenteringOffsetX() {
		return mPlan != null ? mPlan.getFloorX() : 0;
	}

	@Override
	public float getCenteringOffsetY() {
		return mPlan != null ? mPlan.getFloorY() : 0;
	}

	@Override
	public boolean isFixedSize() {
		return true;
	}
}
