/*
 * Draws a horizontal rounded track inside the configured padding, a fill up to the current
 * progress and a round knob at the fill's end. mProgress runs from 0 to MAX_PROGRESS_HORIZONTAL,
 * and setProgress clamps every value into that range before redrawing. Touches inside the track
 * are turned into progress from their x position and reported through AudioProgressCallback.
 * onMeasure must run before drawing or touch handling, because it builds the track rectangle and
 * stores the size that every conversion uses.
 */
package dev.doom.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Constants;

/**
 * MusicProgressBar
 *
 * Visual component to display current time position of music player.
 * Warning: Works only when minimum and maximum values are 0 and 100
 *
 */
public class MusicProgressBar extends View {
    private float mHorizontalPadding;
    private float mVerticalPadding;

    private int mProgress = 0;

    private float mIndicatorRadius;

    private Paint mBasePaint;
    private Paint mProgressPaint;
    private Paint mIndicatorPaint;

    /**
     * Track bounds inside the padding. It is built in onMeasure and stays null until then.
     */
    private RectF mBaseRect;

    private int mBaseColor;
    private int mProgressColor;
    private int mIndicatorColor;

    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /**
     * Kept from ACTION_DOWN so that ACTION_MOVE tracks only gestures that began on the track.
     */
    private float mInitialXPos;
    private float mInitialYPos;

    private AudioProgressCallback mProgressCallback;

    private final int RECT_ROUND_RADIUS = 100;

    public void setCallback(AudioProgressCallback callback){
        mProgressCallback = callback;
    }

    /**
     * Sets no attributes or paints. Only the two-argument constructor calls setupAttributes and
     * setupPaints.
     */
    public MusicProgressBar(Context context) {
        super(context);
    }

    public MusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttributes(attrs);
        setupPaints();
    }

    void setupAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MusicProgressBar,
                0, 0
        );
        try {
            mHorizontalPadding = a.getDimension(R.styleable.MusicProgressBar_horizontalPadding, 0);
            mVerticalPadding = a.getDimension(R.styleable.MusicProgressBar_verticalPadding, 0);
            mIndicatorRadius = a.getDimension(R.styleable.MusicProgressBar_indicatorRadius, 0);
            mBaseColor = a.getColor(R.styleable.MusicProgressBar_baseColor,0);
            mProgressColor = a.getColor(R.styleable.MusicProgressBar_progressColor,0);
            mIndicatorColor = a.getColor(R.styleable.MusicProgressBar_indicatorHorizontalColor,0);
        }
        finally {
            a.recycle();
        }
    }

    void setupPaints() {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setStyle(Paint.Style.FILL);
        mBasePaint.setColor(mBaseColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(mProgressColor);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setColor(mIndicatorColor);
    }

    public void setProgress(int val){
        // Clamps to the valid range. For example, -5 becomes 0, and anything over
        // MAX_PROGRESS_HORIZONTAL becomes that maximum.
        if(val < 0)
            val = 0;
        else if(val > Constants.MAX_PROGRESS_HORIZONTAL)
            val = Constants.MAX_PROGRESS_HORIZONTAL;
        mProgress = val;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();

        mBaseRect = new RectF(mHorizontalPadding,mVerticalPadding, mMeasuredWidth - mHorizontalPadding, mMeasuredHeight - mVerticalPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result =  super.onTouchEvent(event);
        // A tap jumps straight to the touched position.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mInitialXPos = event.getX();
            mInitialYPos = event.getY();

            if(isValidTouchPoint(event.getX(),event.getY())){
                // Maps x across the padded track width. With a width of 500, a padding of 50 and a
                // touch at x 250, the result is 200 * MAX / 400, which is MAX/2. A valid touch
                // lies strictly inside the track, so the value already falls in range.
                final int progress = (int)((mInitialXPos - mHorizontalPadding) * Constants.MAX_PROGRESS_HORIZONTAL / (mMeasuredWidth - 2*mHorizontalPadding));
                setProgress(progress);
                if(mProgressCallback != null){
                    mProgressCallback.updateProgress(progress);
                }
            }
            // Claiming the down event is what makes the later move events reach this view.
            result = true;
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Moves are followed only if the initial down point was valid. Values past the track
            // ends are clamped by setProgress, and the callback gets the clamped value.
            if(isValidTouchPoint(mInitialXPos, mInitialYPos)){

                final int progress = (int)((event.getX() - mHorizontalPadding) * Constants.MAX_PROGRESS_HORIZONTAL / (mMeasuredWidth - 2*mHorizontalPadding));
                setProgress(progress);
                if(mProgressCallback != null){
                    mProgressCallback.updateProgress(mProgress);
                }
            }
        }
        return result;
    }

    boolean isValidTouchPoint(float px, float py){
        // Only the x test uses the padding. Vertically, any point inside the view counts,
        // including the area above and below the track.
        return (px > mHorizontalPadding && px < mMeasuredWidth - mHorizontalPadding && py > 0 && py < mMeasuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(mBaseRect, RECT_ROUND_RADIUS, RECT_ROUND_RADIUS, mBasePaint);
        drawProgress(canvas);
        drawIndicator(canvas);
    }

    void drawIndicator(Canvas canvas){
        // Only the y position uses integer division; x is computed in float, like the fill in
        // drawProgress.
        canvas.drawCircle(mHorizontalPadding+((mMeasuredWidth-2*mHorizontalPadding)*mProgress/Constants.MAX_PROGRESS_HORIZONTAL),mMeasuredHeight/2, mIndicatorRadius, mIndicatorPaint);
    }

    void drawProgress(Canvas canvas){
        // At progress 0, the fill ends at the left padding and has zero width. At the maximum, it
        // reaches the right edge of the track.
        float fillPos = mHorizontalPadding + (mMeasuredWidth - 2*mHorizontalPadding) * mProgress / Constants.MAX_PROGRESS_HORIZONTAL;
        RectF progressRect = new RectF(mHorizontalPadding, mVerticalPadding, fillPos, mMeasuredHeight - mVerticalPadding);
        canvas.drawRoundRect(progressRect, RECT_ROUND_RADIUS, RECT_ROUND_RADIUS, mProgressPaint);
    }

    public interface AudioProgressCallback{
        void updateProgress(int value);
    }
}
