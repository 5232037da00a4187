// Stand-in for ENViews (moe.codeest:enviews, not served by any registry here): only the members
// this app calls.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause button of the video player. The library animates between a play triangle and pause
 * bars; the app only ever puts it in the paused state, which draws the play triangle.
 */
public class ENPlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ENPlayView(Context context) {
        this(context, null);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Shows the paused state (the play triangle). */
    public void pause() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        path.reset();
        path.moveTo(cx - size / 3f, cy - size / 2f);
        path.lineTo(cx + size / 2f, cy);
        path.lineTo(cx - size / 3f, cy + size / 2f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
