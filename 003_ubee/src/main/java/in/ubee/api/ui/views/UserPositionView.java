package in.ubee.api.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.view.View;

import in.ubee.api.models.Location;
import in.ubee.obfuscated.CenterableView;
import in.ubee.obfuscated.ScaleAwareView;
import in.ubee.obfuscated.VersionUtils;

import java.util.ArrayList;

/**
 * This View displays the Users Location on screen and displays a "halo" around the users position
 * sized by the accuracy of the location.
 * 
 * @brief IMPORTANT: this class should only be used by the {@link IndoorMapView}, to use it freely, use the {@link IndoorMapView}
 * 
 */
public class UserPositionView extends View implements CenterableView, ScaleAwareView {
	
	/**
	 * The default pin view
	 */
	private Bitmap pinBitmap;
	
	/**
	 * The location point being added to show the users current position on the floor.
	 */
	private Location currentLocation;
	
	/**
	 * The size of the map
	 */
	private Point mapSize;
	
	/**
	 * The floor the user is currently viewing
	 */
	private int floor;
	
	/**
	 * The pin offset for the x-Scale of the image
	 */
	private float pinLeft;
	
	/**
	 * The pin offset for the y-Scale of the image
	 */
	private float pinTop;
	
	/**
	 * The scale at which the point should be scaled with
	 */
	private float scale;
	
	/**
	 * The matrix to use for the drawing input image onto the view.
	 */
	private Matrix matrix;
	
	/**
	 * The number of points a user location will be kept for
	 */
	private final static int numPastPoints = 10;
	
	/**
	 * Keeps the last {@link #numPastPoints} number of points in history
	 */
	private final ArrayList<Location> history;
	
	/**
	 * The default RGB colour to set the halo
	 */
	private final static int[] defaultHaloRGBColour = new int[] { 51, 204, 204 };
	
	private Paint haloPaint, fillPaint, strokePaint;
	private float radius = 10;
	
	/**
	 * The current radius of the halo
	 */
	volatile float animatedRadius;
	
	/**
	 * Animation thread for the halo on the picture
	 */
	private Thread animator;
	
	/**
	 * The handler used to trigger view update when animations occur
	 */
	final InvalidateHandler refreshHandler;

	public UserPositionView(Context context) {
		super(context);
		initPaints();
		this.history = new ArrayList<Location>();

		// The pin dot radius is 10 scaled by the font density, and it is drawn in screen pixels.
		radius *= getResources().getDisplayMetrics().scaledDensity;
		this.matrix = new Matrix();
		this.refreshHandler = new InvalidateHandler(this);
	}
	
	/**
	 * Sets the bitmap resource used as the user pin
	 * @param resId
	 */
	public void setPinResource(int resId) {
		this.pinBitmap = BitmapFactory.decodeResource(getResources(), resId);
	}
	
	/**
	 * Sets the colour of the halo around the position; its alpha is kept.
	 */
	public void setHaloColor(int color) {
		int alpha = haloPaint.getAlpha();
		haloPaint.setColor(color);
		haloPaint.setAlpha(alpha);
	}
	
	/**
	 * Sets the floor level and the size of the map image in pixels
	 * @param floor
	 * @param mapWidth
	 * @param mapHeight
	 */
	public void setFloorAndSize(int floor, int mapWidth, int mapHeight) {
		this.floor = floor;
		this.mapSize = new Point(mapWidth, mapHeight);
	}
	
	/**
	 * Sets a point to be representative of the users current location.
	 * If the provided location is null, then the current location of the
	 * view will be set to null and thus not drawn.
	 * 
	 * If the provided location is not null, then the current location of the
	 * view will be replaced by the provided one.
	 * 
	 * @param location
	 */
	public void setLocation(Location location) {
		if(location != null) {
			// The history keeps a copy with an empty retail id, and at most numPastPoints entries,
			// dropping the oldest first.
			this.history.add(
					new Location(
							location.getX(),
							location.getY(),
							location.getFloor(),
							location.getMatch(),
							""
					)
			);
			
			if (history.size() > numPastPoints)
				history.remove(0);
			
			this.currentLocation = location;

			// The halo grows from its current radius to the new target over 1600 ms.
			float target = accuracyToRadius(location.getMatch()); 
			animateRadius(animatedRadius, target, 1600);
		} else {
			this.currentLocation = null;
		}
	}
	
	private float accuracyToRadius(double accuracy) {

		// A larger match gives a smaller halo. For example, a match of 30 quantizes to 20 and
		// gives 2 * (120 - 20) = 200. The result always lies between 80 and 220 map units.
		return (float) (2 * (120  - quantizeAccuracy(accuracy)));
	}
	
	/**
	 * Quantizes a more precise accuracy metric to align with UI defaults
	 * @param accuracy
	 * @return
	 */
	private double quantizeAccuracy(double accuracy) {	
	
		double quantized;
		
		// Values below 20, including negative ones, all map to 10; values of 80 and above map to
		// 80.
		if (accuracy < 20.0) {
			quantized = 10.0;
		} else if (accuracy < 40.0) {
			quantized = 20.0;
		} else if (accuracy < 60.0) {
			quantized = 40.0;
		} else if (accuracy < 80.0) {
			quantized = 60.0;
		} else {
			quantized = 80.0;
		}
		
		return quantized;
	}
	
	private void animateRadius(float from, float to, int animationTime) {
		
		// A running animation is interrupted before a new one starts, so only one thread writes
		// animatedRadius.
		if (this.animator != null && this.animator.isAlive()) {
			this.animator.interrupt();
			this.animator = null;
		}
		
		// 33 ms is one frame gap of PositionAnimator, so shorter animations jump straight to the
		// target.
		if (animationTime < 33) {
			this.animatedRadius = to;
		} else {
			this.animator = new PositionAnimator(this, from, to, animationTime);
			this.animator.start();
		}
	}
	
	final float computeInitialVelocity(float from, float to, int time) {
		
		// Simple acceleration-based animation
		// Zero acceleration at first and last point
		// Full acceleration in the middle
		float slope = ((to - from) / (float) (time));
		// With deceleration -v0 / time, the radius at t = time is v0 * time / 2 = to - from. For
		// example, from 0 to 200 over 1600 ms gives v0 = 0.25 and a radius of 400 - 200 = 200.
		return 2 * slope;
	}
	
	float computeDeceleration(float v0, int time) {
		
		return -v0 / time;
	}
	
	private void initPaints() {
		
		int[] haloTint;

		haloTint = UserPositionView.defaultHaloRGBColour;

		haloPaint = new Paint();
		haloPaint.setColor(Color.argb(76, haloTint[0], haloTint[1], haloTint[2]));
		haloPaint.setAntiAlias(true);
		// This alpha of 40 replaces the 76 given in argb above.
		haloPaint.setAlpha(40);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.rgb(0, 208, 208));
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.rgb(102, 102, 102));
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Cap.ROUND);
		strokePaint.setStrokeJoin(Join.ROUND);
		strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (hasPosition()) {

			float x = currentLocation.getX();
			float y = currentLocation.getY();

			canvas.save();

			// The halo is drawn in map coordinates, so its radius grows with the zoom. The pin and
			// dot below are drawn after restore at a fixed screen size.
			canvas.scale(scale, scale);
			canvas.drawCircle(x, y, animatedRadius, haloPaint);
			canvas.restore();

			if (pinBitmap != null) {
				// Half the pin size is taken off in screen pixels after the scale is applied.
				float[] points = this.toScreenPoints(x, y);
				pinLeft = points[0] - (pinBitmap.getWidth() / 2);
				pinTop = points[1] - (pinBitmap.getHeight() / 2);
				canvas.drawBitmap(pinBitmap, pinLeft, pinTop, fillPaint);
			} else {
				float[] points = this.toScreenPoints(x, y);

				canvas.drawCircle(points[0], points[1], radius, fillPaint);
				canvas.drawCircle(points[0], points[1], radius, strokePaint);
			}
		}
	}
	
	private boolean hasPosition() {
		// Draws only when the location is on the floor shown and a map size has been set.
		return currentLocation != null && floor == currentLocation.getFloor() && mapSize != null;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Below API 17, once the map size is known, the view measures four times the map size.
		if (VersionUtils.isApi17OrHigher() || mapSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(4*mapSize.x, 4*mapSize.y);
		}
    }

	@Override
	public boolean onDrawScaled(float scale) {
		
		// Only the stored scale matters to callers, since toScreenPoints rebuilds the matrix from
		// it.
		if (this.scale != scale) {
			this.matrix.reset();
			this.matrix.setScale(this.scale, this.scale);
			this.scale = scale;
		}
		
		return true;
	}
	
	/**
	 * Maps a map point to screen pixels by the current scale. For example, the point (50, 20) at
	 * scale 2 becomes (100, 40).
	 */
	private float[] toScreenPoints(float x1, float y1) {

		this.matrix.reset();
		this.matrix.setScale(this.scale, this.scale);
		
		float[] result1 = new float[] { x1, y1 };
		
		this.matrix.mapPoints(result1);
		
		return result1;
	}
	
	@Override
	public float getCenteringWidth() {
		return radius;
	}
	
	@Override
	public float getCenteringHeight() {
		return radius;
	}
	
	/**
	 * ZoomLayout.centralize reads this as the x offset to centre on: the user's x, or 0 before any fix.
	 */
	@Override
	public float getCenteringOffsetX() {
		return currentLocation != null ? currentLocation.getX() : 0;
	}
	
	@Override
	public float getCenteringOffsetY() {
		return currentLocation != null ? currentLocation.getY() : 0;
	}
	
	@Override
	public boolean isFixedSize() {
		return false;
	}
	
}
