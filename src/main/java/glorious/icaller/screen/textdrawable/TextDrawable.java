package glorious.icaller.screen.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * Letter avatar: a tile of one colour with the text centred on it. It has no size of its own, so
 * it fills whatever bounds the ImageView gives it.
 */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint;
    private final String text;

    private TextDrawable(Shape shape, String text, int color, Typeface font) {
        super(shape);
        getPaint().setColor(color);
        // No size of its own: an ImageView stretches it to its own bounds.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = text;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // The baseline is moved down by half the glyph height so the text sits in the middle.
        canvas.drawText(text, r.centerX(),
                r.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder implements IBuilder {
        private Shape shape = new RectShape();

        public IBuilder round() {
            shape = new OvalShape();
            return this;
        }

        @Override
        public TextDrawable build(String text, int color, Typeface font) {
            return new TextDrawable(shape, text, color, font);
        }
    }

    public interface IBuilder {
        TextDrawable build(String text, int color, Typeface font);
    }
}
