/*
 * Video view that fills whatever space its parent grants and ignores the video's own size, so
 * playback is stretched rather than letterboxed.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the whole space its parent gives it, instead of the video's own aspect.
 */
public class AARUSOFTWORDS_ScalableVideoView extends VideoView {

    public AARUSOFTWORDS_ScalableVideoView(Context context) {
        super(context);
    }

    public AARUSOFTWORDS_ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AARUSOFTWORDS_ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize gives the spec size for EXACTLY and AT_MOST, and 0
        // for UNSPECIFIED. For example, an EXACTLY 1080 spec gives 1080.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
