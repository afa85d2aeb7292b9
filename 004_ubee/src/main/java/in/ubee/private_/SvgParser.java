package in.ubee.private_;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Turns SVG text into a drawable through the svg-android renderer:
 * {@code new SvgParser().parse(text).build().toPictureDrawable()}.
 */
public class SvgParser {

	private String source;
	private SVG svg;

	public SvgParser parse(String svgText) {
		this.source = svgText;
		return this;
	}

	public SvgParser build() throws IOException {
		try {
			svg = new SVGBuilder().readFromInputStream(StreamUtils.toInputStream(source.getBytes(StandardCharsets.UTF_8)))
					.build();
		} catch (SVGParseException e) {
			throw new IOException("Invalid SVG document: " + e.getMessage(), e);
		}
		return this;
	}

	/** The drawing recorded as a picture of the document's size. */
	public PictureDrawable toPictureDrawable() {
		Drawable drawable = svg.getDrawable();
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		picture.endRecording();
		return new PictureDrawable(picture);
	}
}
