package in.ubee.private_;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;

import java.util.List;

/**
 * A floor map read from an SVG document: its drawing, its size, the floor's placement (m_x, m_y,
 * m_w, m_h) and its store and hall nodes.
 */
public interface MapSource {

	PictureDrawable render(boolean force);

	float getWidth();

	float getHeight();

	float getFloorWidth();

	float getFloorHeight();

	float getFloorX();

	float getFloorY();

	List<MapNode> getStores();

	MapNode getHall();

	MapNode getNode(String id);

	MapNode getNodeAt(PointF point);

	MapNode getDocument();

	PictureDrawable renderNode(String id);
}
