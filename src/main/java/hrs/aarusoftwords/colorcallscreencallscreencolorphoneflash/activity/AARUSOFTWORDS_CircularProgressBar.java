/*
 * Custom view that draws download progress. Every constructor calls init, which builds the three
 * paints once. onDraw then redraws the ring, the arc and the percentage text from the progress and
 * progressWidth fields. Each setter stores its value and calls invalidate, so the next frame shows
 * the change.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress: a grey ring, a coloured arc growing clockwise from the top, and the percentage
 * in the middle.
 */
public class AARUSOFTWORDS_CircularProgressBar extends View {

    /**
     * Read by onDraw as a percentage, so 25 gives a 90-degree sweep.
     */
    private int progress = 0;
    private int progressWidth = 5;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private final RectF rectF = new RectF();

    public AARUSOFTWORDS_CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public AARUSOFTWORDS_CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AARUSOFTWORDS_CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF4081"));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so that the stroke, which is centred on the path,
        // stays inside the view. With width 5 in a 100 px view, the oval spans 2.5 to 97.5.
        float half = progressWidth / 2f;
        rectF.set(half, half, getWidth() - half, getHeight() - half);

        backgroundPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeWidth(progressWidth);
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
        // A start angle of -90 is twelve o'clock. Progress 40 sweeps 144 degrees clockwise.
        canvas.drawArc(rectF, -90, 360f * progress / 100, false, progressPaint);

        // The text size is a quarter of the shorter side, so a 200x300 view gets 50 px.
        textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        // The baseline is moved down by half the text height so the text is centred vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }

    /**
     * Ring thickness in pixels.
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }

    /**
     * Percentage from 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }
}
