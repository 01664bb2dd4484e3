/*
 * An abstract ImageView that clips its background and image to the shape of a mask bitmap supplied
 * by a subclass through createMask. onDraw paints both drawables into an offscreen layer, then
 * draws the mask over them with DST_IN, which keeps the drawn pixels only where the mask is opaque
 * and scales them by the mask's alpha. The mask is created once, at the content size inside the
 * padding, and reused on later draws until it is recycled.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImageView extends ImageView{

    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * DST_IN keeps the destination (the drawn image) and multiplies it by the source alpha (the
     * mask), so transparent mask pixels erase the image.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Paint paint;
    private Bitmap maskBitmap;

    public abstract Bitmap createMask(int width, int height);

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable bg = getBackground();
        int pLeft = getPaddingLeft(), pTop = getPaddingTop();
        int pRight = getPaddingRight(), pBottom = getPaddingBottom();

        Drawable drawable = getDrawable();
        // Without an image nothing is drawn at all, not even the background.
        if(drawable == null){
            return;
        }

        if(paint == null){
            paint = new Paint();
            // Built lazily on the first draw and reused; only this paint carries the xfermode, so
            // the drawables themselves draw normally.
            paint.setFilterBitmap(false);
            paint.setAntiAlias(true);
            paint.setXfermode(xfermode);
        }

        float width = (float)getWidth();
        float height = (float)getHeight();
        // The separate layer confines DST_IN to what is drawn inside it; without it the mask would
        // also erase whatever lies behind the view. restoreToCount composites the result back.
        int layer = canvas.saveLayer(0,0,width,height,null,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The background is drawn inside the layer and inside the padding, so it is masked along
        // with the image.
        if(bg != null){
            bg.setBounds(pLeft, pTop, (int) width - pRight, (int) height - pBottom);
            bg.draw(canvas);
        }

        drawable.setBounds(pLeft, pTop, (int) width - pRight, (int) height - pBottom);
        drawable.draw(canvas);

        // Rebuilt only when missing or recycled. For a 100 by 80 view with 10 px padding on every
        // side, the mask is requested at 80 by 60 and drawn at (10, 10).
        if(maskBitmap == null || maskBitmap.isRecycled()){
            maskBitmap = createMask((int)width-pLeft-pRight, (int)height-pTop-pBottom);
        }

        canvas.drawBitmap(maskBitmap,pLeft,pTop,paint);
        canvas.restoreToCount(layer);

    }
}
