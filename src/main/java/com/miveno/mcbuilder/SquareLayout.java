package com.miveno.mcbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressWarnings("WeakerAccess")
public class SquareLayout extends RelativeLayout {
    int delta;
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    /**
     * Width of the whole physical display from the system metrics, not the width of this view or
     * its parent.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // The width spec is used for both dimensions so the layout stays square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // A thirtieth of the screen width is taken off... on a 1080-pixel-wide display, 1080/30 =
        // 36 is subtracted from the width spec's size, in its mode, for both dimensions.
        int spec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getScreenWidth()/30), MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(spec, spec);
    }
}
