package in.ubee.private_;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The walkable cells of a floor: each rect of the floor plan's SVG is one cell (index 1, 2, ..);
 * a point in none of them is in cell 0. Until a plan is loaded every point is in ANY_CELL.
 */
public class GridModel {

    public static final int ANY_CELL = -1;

    private final List<float[]> cells = new ArrayList<float[]>();
    private boolean loaded;

    public GridModel(Context context) {
    }

    public synchronized void load(MapNode document) {
        cells.clear();
        addCells(document);
        loaded = true;
    }

    private void addCells(MapNode node) {
        if ("rect".equals(node.getTagName())) {
            float x = number(node, "x");
            float y = number(node, "y");
            cells.add(new float[] {x, y, x + number(node, "width"), y + number(node, "height")});
        }
        for (MapNode child : node.getChildren()) {
            addCells(child);
        }
    }

    private static float number(MapNode node, String attribute) {
        try {
            return Float.parseFloat(node.getAttributes().get(attribute));
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public synchronized int getCellIndex(float x, float y) {
        if (!loaded) {
            return ANY_CELL;
        }
        for (int i = 0; i < cells.size(); i++) {
            float[] cell = cells.get(i);
            if (x >= cell[0] && y >= cell[1] && x <= cell[2] && y <= cell[3]) {
                return i + 1;
            }
        }
        return 0;
    }
}
