/*
 * Draws the image clipped to an oval, with a solid-coloured ring around it. On the first draw that
 * has a drawable, initPaint builds the ring paint, a DST_IN mask paint and an offscreen mask
 * bitmap holding an oval shrunk by mRoundColorWidth. Each draw then fills the full-size oval in
 * the ring colour and opens a layer. ImageView draws the image into that layer, and the mask cuts
 * it to the smaller oval, so a band of ring colour shows around it. Ring width must be set before
 * that first draw to change the mask.
 */
package com.ralvomex.thinktank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private Bitmap mMaskBitmap;
    private static final Xfermode MASK_XFERMODE;

    static {
        // DST_IN keeps the already drawn pixels only where the mask bitmap has alpha, so only the
        // mask's alpha matters, not its colour.
        MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    private float mRoundColorWidth = 0f;         //圆边框的宽度
    private int mRoundColor = 0;         //圆边框的颜色
    private Paint mPaint;               //内层用于画边框的画笔
    private Paint mPaintMask;           //外层用于剪切的画笔
    private RectF mThisRectF = new RectF();

    /**
     * The mask is built once, on the first draw with a size, so a width set after that does not
     * change the ring.
     */
    public void setmRoundColorWidth(float mRoundColorWidth) {
        this.mRoundColorWidth = mRoundColorWidth;
    }
    //动态设置圆环的颜色
    public void setBorderColor(int color) {
        mRoundColor = color;
        // mPaint stays null until the first draw; in that case the stored mRoundColor is picked up
        // later by initPaint.
        if(mPaint!=null) {
            mPaint.setColor(mRoundColor);
        }
	    /*invalidate的作用是刷新View(本View)
	     * 如果视图发生大小，外观或功能上的变化,需要调用该方法来及时刷新视图状态,否则不会产生效果
	     * */
        invalidate();
    }
    public RoundImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    private void initPaint(){

        //实例化内层用于画边框的画笔的实例
        mPaint = new Paint();
        mPaint.setColor(mRoundColor);
        mPaint.setAntiAlias(true);

        //实例化外层用于剪切的画笔
        mPaintMask = new Paint();
        mPaintMask.setFilterBitmap(false);
        mPaintMask.setXfermode(MASK_XFERMODE);

        // The mask takes the view's size at the first draw with a size and is never rebuilt, so a
        // later size change keeps the old mask.
        float width = getWidth();
        float height = getHeight();

        // A zero size, as before layout, makes createBitmap throw; onDraw swallows it and
        // mMaskBitmap stays null, so the next draw tries again.
        mMaskBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMaskBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);

        RectF rect = new RectF(0, 0, width, height);
        // For a 100x100 view and width 5 the mask oval spans 5..95, leaving a 5-pixel band where
        // the ring shows.
        rect.inset(mRoundColorWidth, mRoundColorWidth);
        canvas.drawOval(rect, paint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        try {
            // Built lazily because getWidth and getHeight are only known once the view has been
            // laid out.
            if(mMaskBitmap == null){
                initPaint();
            }

            float width = getWidth();
            float height = getHeight();
            float m = 1.0f;
            if (width > height) {
                m = width / height;
            } else if (height > width) {
                m = height / width;
            }

            // restoreToCount with this count pops both this save and the later saveLayer,
            // compositing the masked layer onto the ring.
            int layerId = canvas.save();

            //内层
            mThisRectF.set(0,0,width,height);
            // Drawn on the base canvas before the layer, so the mask below does not touch it.
            canvas.drawOval(mThisRectF, mPaint);

            // The layer isolates the image so that DST_IN clips only the image pixels and not the
            // ring drawn underneath.
            canvas.saveLayer(0,0, width, height,
                    null, Canvas.MATRIX_SAVE_FLAG |Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            super.onDraw(canvas);
            canvas.drawBitmap(mMaskBitmap, 0f, 0f, mPaintMask);

            canvas.restoreToCount(layerId);
        } catch (Exception ignored) {

        }
    }
}
