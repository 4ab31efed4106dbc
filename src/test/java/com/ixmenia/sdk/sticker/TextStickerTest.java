/*
 * Draws TextSticker into bitmaps with native graphics and checks its sizing. Without a drawable it
 * is 300 by 150, and shrinkToFit keeps short text inside the bounds. It cuts text that cannot fit
 * with an ellipsis, and leaves the sticker unchanged for empty text or for a drawable with no
 * intrinsic size. Pixels are read back to find where the text was drawn.
 */
package com.ixmenia.sdk.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A one-colour bitmap drawable whose intrinsic width and height are the given sizes.
     */
    private BitmapDrawable solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Test
    public void shortTextFitsAndDrawsOverItsBackground() {
        TextSticker transparent = new TextSticker(context);
        assertEquals(300, transparent.getWidth());
        assertEquals(150, transparent.getHeight());

        TextSticker sticker = new TextSticker(context).setBackground(solid(300, 150, Color.BLUE))
                .setText("Hi").setTextColor(Color.RED).setTypeface(Typeface.DEFAULT_BOLD)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).shrinkToFit();
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));

        // The top-right corner stays background blue, away from left-aligned short text.
        assertEquals(Color.BLUE, bitmap.getPixel(299, 0));
        // Bounding box of pixels whose red exceeds 200. It starts inverted, with top 150 and
        // bottom and right -1, so the first match sets it. Blue's red is 0, so only the red text
        // counts.
        int top = 150, bottom = -1, right = -1;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 150; y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 200) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    right = Math.max(right, x);
                }
            }
        }
        // Text of at most 32sp (32px here), left-aligned and centred vertically.
        assertTrue(bottom >= top && bottom - top < 32);
        // right < 100 out of 300 puts the text at the left, as ALIGN_NORMAL asks.
        assertTrue(right < 100);
        // Both edges lying between 50 and 100 of a 150 height put the text in the middle third.
        assertTrue(top > 50 && bottom < 100);
    }

    @Test
    public void longTextInSmallBoundsIsCutWithEllipsis() {
        String text = "a long text that cannot fit in so small a sticker at any size at all";
        // In 60 by 20 bounds this text cannot fit at any size, so it is cut.
        TextSticker sticker = new TextSticker(context, solid(60, 20, Color.WHITE)).setText(text).shrinkToFit();
        assertTrue(sticker.getText().endsWith("\u2026"));
        // Without its final ellipsis, the result is a prefix of the original, so the cut keeps the
        // start of the text.
        assertTrue(text.startsWith(sticker.getText().substring(0, sticker.getText().length() - 1)));
    }

    @Test
    public void emptyTextOrEmptyBoundsLeaveItAsItWas() {
        TextSticker noText = new TextSticker(context);
        // assertSame shows shrinkToFit returns the sticker itself, which lets calls chain.
        assertSame(noText, noText.shrinkToFit());
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        noText.setText("").shrinkToFit().draw(new Canvas(bitmap));
        // The centre stays transparent: empty text draws nothing, and there is no background.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 75));

        String text = "a long text that would be cut in any bounds this small";
        // A ColorDrawable has no intrinsic size, so there are no bounds to fit into and the text
        // stays whole.
        TextSticker noBounds = new TextSticker(context, new ColorDrawable(Color.WHITE)).setText(text);
        assertEquals(text, noBounds.shrinkToFit().getText());
    }
}
