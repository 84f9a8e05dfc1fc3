/*
 * Draws a building's three dimensions as a box in oblique projection, with height and length at
 * full scale and width drawn diagonally at half scale. The constructor stores the sizes, keeps
 * untouched copies for the labels and fixes the drawing origin from the display width. onDraw
 * picks a pixel-per-block unit and shrinks the working sizes so large buildings fit. It then draws
 * the black axes, the green, red and blue dimension edges with their numeric labels, and finally
 * the gray edges that complete the box.
 */
package com.miveno.mcbuilder.data.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.miveno.mcbuilder.R;

public class Draw2D extends View {

    /**
     * Context from the constructor; onDraw reads resources through the View instead.
     */
    Context mContext;
    /**
     * Line paint reused for every edge; its colour and stroke settings are reset before each group
     * of lines.
     */
    private Paint mPaint = new Paint();
    /**
     * Text paint for the three dimension labels.
     */
    private Paint tPaint = new Paint();
    /**
     * Working sizes in blocks; onDraw divides them in place to fit large buildings into the view.
     */
    int building_l, building_w, building_h;
    /**
     * Original sizes, used only for the label text so labels show real sizes even after scaling.
     */
    int building_l_c, building_w_c, building_h_c;
    int line_size, txt_size;
    /**
     * Side length in pixels of the square area the drawing uses, derived from the display width.
     */
    float work_width;

    /**
     * Pixel origin where the three axes meet; all geometry in onDraw is measured from this point.
     */
    float start_X, start_Y;

    Paint fillPaint = new Paint();

    CornerPathEffect mRoundedCorner;

    /**
     * building_size must have at least three entries in the order width, length, height, or
     * indexing fails.
     */
    public Draw2D(Context context, Integer[] building_size) {
        super(context);

        mContext = context;

        mRoundedCorner = new CornerPathEffect(10);

        building_w = building_size[0];
        building_w_c = building_w;
        building_l = building_size[1];
        building_l_c = building_l;
        building_h = building_size[2];
        building_h_c = building_h;

        // Stroke width and label text size come from integer resources, so they can be tuned
        // without touching this code.
        line_size = getResources().getInteger(R.integer.line_size);
        txt_size = getResources().getInteger(R.integer.txt_size);

        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        Point size = new Point();
        d.getSize(size);

        // The cast comes before the division, so the math is in float: a 1080 px wide display
        // gives 1080 / 3 * 8 / 10 = 288.
        work_width = (float) size.x / 3 * 8 / 10;

        System.out.println("Work_Width "+work_width);

        // With work_width 288 the origin is (106, 192), which leaves room on the left and below
        // for the diagonal width edge.
        start_X = work_width / 3 + 10;
        start_Y = work_width - (work_width / 3);

        System.out.println("StartX "+start_X);
        System.out.println("StartY "+start_Y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(getResources().getColor(R.color.bg_main));
        float spaceUnit, depthUnit;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));

        // Larger buildings are scaled down so that they fit the view
        if(building_h <= 25 && building_l <= 25 && building_w <= 25){
            // With start_Y 192, each block is 192 / 25 = 7.68 px vertically and horizontally, and
            // 3.84 px along the diagonal.
            spaceUnit = start_Y / 25;
            depthUnit = spaceUnit / 2;
        }else if(building_h <= 50 && building_l <= 50 && building_w <= 50){
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
        }else if(building_h <= 100 && building_l <= 100 && building_w <= 100){
            // Past 50 blocks the unit stays at start_Y / 50 and the sizes are halved by integer
            // division, so 99 becomes 49.
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            building_h /= 2;
            building_l /= 2;
            building_w /= 2;
        }else if(building_h <= 150 && building_l <= 150 && building_w <= 150){
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            building_h /= 3;
            building_l /= 3;
            building_w /= 3;
        }else if(building_h <= 200 && building_l <= 200 && building_w <= 200){
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            building_h /= 4;
            building_l /= 4;
            building_w /= 4;
        }else if(building_h <= 250 && building_l <= 250 && building_w <= 250){
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            building_h /= 5;
            building_l /= 5;
            building_w /= 5;
        }else if(building_h <= 300 && building_l <= 300 && building_w <= 300){
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            building_h /= 6;
            building_l /= 6;
            building_w /= 6;
        }else{
            // Sizes over 300 are divided by the number of 50-block steps their longest side
            // spans, so their drawn sides stay within 50 units.
            spaceUnit = start_Y / 50;
            depthUnit = spaceUnit / 2;
            // This is ceiling division: a longest side of 420 gives (420 + 49) / 50 = 9 steps, so
            // 420 becomes 46.
            int steps = (Math.max(building_h, Math.max(building_l, building_w)) + 49) / 50;
            building_h /= steps;
            building_l /= steps;
            building_w /= steps;
        }


/////////////////////Axes/////////////////////
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(line_size);
        // Each axis extends five units past the building edge, so the axis stays visible beyond
        // the box.
        canvas.drawLine(start_X, start_Y, start_X, start_Y - (building_h * spaceUnit + (5 * spaceUnit)), mPaint);
        canvas.drawLine(start_X,start_Y,start_X + building_l * spaceUnit + (5 * spaceUnit), start_Y,mPaint);
        // The width axis moves left and down by the same amount, giving a 45 degree diagonal.
        canvas.drawLine(start_X , start_Y, (start_X - (building_w * depthUnit + 5 * depthUnit)), start_Y + building_w * depthUnit + 5 * depthUnit, mPaint );

/////////////////////Height/////////////////////
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(line_size);
        canvas.drawLine(start_X, start_Y, start_X, start_Y - building_h * spaceUnit, mPaint);
        String heightTxt = Integer.toString(building_h_c);
        tPaint.setTextSize(txt_size);
        float bounds[] = new float[heightTxt.length()];
        tPaint.getTextWidths(heightTxt, bounds);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.GREEN);
        float txt_next = tPaint.getTextSize();
        // The y value reduces to start_Y - building_h * spaceUnit / 2 + txt_next / 4, the middle
        // of the height edge; x puts the label just right of the box's far side.
        canvas.drawText(heightTxt, start_X + (building_l * spaceUnit) + txt_size / 4, (start_Y - (start_Y - (building_h * spaceUnit))) / 2 + start_Y - (building_h * spaceUnit) + txt_next / 4, tPaint);
/////////////////////Length/////////////////////
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(line_size);
        canvas.drawLine(start_X, start_Y, start_X + building_l * spaceUnit, start_Y, mPaint);
        String lengthTxt = Integer.toString(building_l_c);
        tPaint.setTextSize(txt_size);
        float textWidth = tPaint.measureText(lengthTxt);
        bounds = new float[lengthTxt.length()];
        tPaint.getTextWidths(lengthTxt, bounds);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.RED);
        // The x value reduces to start_X - building_w * depthUnit + building_l * spaceUnit / 2 -
        // textWidth / 2, which centres the text under the front bottom edge.
        canvas.drawText(lengthTxt, ((start_X + (building_l * spaceUnit)) - (building_w * depthUnit) - (start_X - building_w * depthUnit)) / 2 + (start_X - building_w * depthUnit) - textWidth / 2, start_Y + (building_w * depthUnit) + txt_size, tPaint);
///////////////////////Width//////////////////////
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(line_size);
        canvas.drawLine(start_X, start_Y, (start_X - building_w * depthUnit), start_Y + building_w * depthUnit, mPaint);
        String widthTxt = Integer.toString(building_w_c);
        tPaint.setTextSize(txt_size);
        textWidth = tPaint.measureText(widthTxt);
        bounds = new float[widthTxt.length()];
        tPaint.getTextWidths(widthTxt, bounds);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.BLUE);
        txt_next = tPaint.getTextSize();
        // The position reduces to the midpoint of the right bottom diagonal edge, shifted right by
        // half the text size.
        canvas.drawText(widthTxt, (start_X - (building_w * depthUnit)) + (building_w * depthUnit) / 2 + (building_l * spaceUnit) + txt_size / 2, start_Y + (building_w * depthUnit) / 2 + txt_next / 2, tPaint);

/////////////////////Contour/////////////////////
        mPaint.setColor(Color.GRAY);
        // The gray outline settings stay on mPaint after this point, so the next onDraw starts
        // from them until each section sets its own colour.
        mPaint.setStrokeWidth(line_size);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setPathEffect(new CornerPathEffect(10));
        mPaint.setAntiAlias(true);
        //Width
        canvas.drawLine((start_X - (building_w * depthUnit)), (start_Y + building_w * depthUnit), (start_X - (building_w * depthUnit)), (start_Y - (building_h * spaceUnit) + (building_w * depthUnit)), mPaint);
        //Height
        canvas.drawLine(start_X + (building_l * spaceUnit), start_Y, start_X + (building_l * spaceUnit), start_Y - (building_h * spaceUnit), mPaint);
        //Length
        canvas.drawLine(start_X + (building_l * spaceUnit) - (building_w * depthUnit), start_Y + (building_w * depthUnit), start_X + (building_l * spaceUnit) - (building_w * depthUnit), start_Y - (building_h * spaceUnit) + (building_w * depthUnit), mPaint);
/////////////////////Cross/////////////////////
        //Height
        canvas.drawLine(start_X, start_Y - (building_h * spaceUnit), start_X + building_l * spaceUnit, start_Y - (building_h * spaceUnit), mPaint);
        // Top front edge, parallel to the length edge but shifted along the width diagonal.
        canvas.drawLine((start_X - (building_w * depthUnit)), (start_Y - (building_h * spaceUnit) + (building_w * depthUnit)), (start_X + building_l * spaceUnit - building_w * depthUnit), (start_Y - (building_h * spaceUnit) + (building_w * depthUnit)), mPaint);
        //Length
        canvas.drawLine((start_X - (building_w * depthUnit)), (start_Y + building_w * depthUnit), (start_X + building_l * spaceUnit - building_w * depthUnit), (start_Y + building_w * depthUnit), mPaint);
        //Width
        canvas.drawLine(start_X, start_Y - (building_h * spaceUnit), (start_X - (building_w * depthUnit)), (start_Y + building_w * depthUnit - (building_h * spaceUnit)), mPaint);
        // Top right diagonal, joining the back top corner to the front top corner on the length
        // side.
        canvas.drawLine(start_X + (building_l * spaceUnit), start_Y - (building_h * spaceUnit), (start_X - (building_w * depthUnit) + (building_l * spaceUnit)), (start_Y + building_w * depthUnit - (building_h * spaceUnit)), mPaint);
        // Bottom right diagonal; the blue width label at the top of this section is placed against
        // this edge.
        canvas.drawLine(start_X + (building_l * spaceUnit), start_Y, (start_X - (building_w * depthUnit) + (spaceUnit * building_l)), (start_Y + (depthUnit * building_w)), mPaint);

    }
}
