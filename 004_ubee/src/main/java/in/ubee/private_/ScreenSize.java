package in.ubee.private_;

/**
 * A width and a height, in dp or in pixels as the caller asked.
 */
public class ScreenSize {

	private final int width;
	private final int height;

	public ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
