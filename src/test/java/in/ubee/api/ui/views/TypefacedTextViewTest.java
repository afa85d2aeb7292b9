package in.ubee.api.ui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;

import in.ubee.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefacedTextViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private TypefacedTextView inflate(String typeface) {
		return new TypefacedTextView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.ubTypeface, typeface).build());
	}

	@Test
	public void takesTheAssetFontNamedInItsAttributes() {
		TypefacedTextView view = inflate("fonts/DejaVuSansMono-Oblique.ttf");

		assertTrue(view.hasCustomTypeface());
		assertNotEquals(Typeface.DEFAULT, view.getTypeface());
	}

	@Test
	public void missingFontLeavesTheTypefaceAndTheDefaultAppliesElsewhere() {
		assertFalse(inflate("fonts/none.ttf").hasCustomTypeface());

		TypefacedTextView.setDefaultTypeface(context, "fonts/DejaVuSansMono-Oblique.ttf");
		assertTrue(new TypefacedTextView(context).hasCustomTypeface());
	}
}
