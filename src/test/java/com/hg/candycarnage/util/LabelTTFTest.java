package com.hg.candycarnage.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import com.hg.candycarnage.GameTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The rect label that fits its text to a box, with the fonts measured as the device does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTTFTest extends GameTest {

	@Test
	public void rectLabelWithoutWidthKeepsItsTextOnOneLine() {
		String text = "Tap the princesses";
		// Same text, font and size, and a width of 1000 keeps it on one line. The rect label of
		// width 0 must match that height within 1 px.
		LabelTTF line = LabelTTF.labelWithString(text, 1000, Paint.Align.CENTER, "Fonts/Chewy.ttf", 32);
		LabelTTF rect = LabelTTF.labelRect(text, 0, 200, Paint.Align.CENTER, "Fonts/Chewy.ttf", 32);
		assertEquals(line.contentSize().height, rect.contentSize().height, 1);
	}
}
