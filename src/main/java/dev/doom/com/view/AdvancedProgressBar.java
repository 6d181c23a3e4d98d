/*
 * Draws a circular seek control and turns taps and drags on it into positions in milliseconds. The
 * drawing has a white disc, two gradient rings, a progress arc in the band between the rings, and
 * a knob at the current angle. Sizes and colours come from XML attributes. onMeasure fixes the
 * centre and rebuilds the paints so the gradients line up with it. onTouchEvent converts a touch
 * into an angle clockwise from the top, stores it through setAngle to redraw, and reports the
 * matching time to the AudioCallback.
 */
package dev.doom.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblevia.englishspeak.R;

import dev.doom.com.callback.AudioCallback;
import dev.doom.com.englishspeak.Constants;

public class AdvancedProgressBar extends View {
    private float mPrimaryRadius;
    private float mStrokeWidth;
    private float mOuterRadius;
    private float mInnerRadius;
    private float mIndicatorOuterRadius;
    private float mIndicatorInnerRadius;
    private int mStrokeStartColor;
    private int mStrokeEndColor;
    private int mProgressStartColor;
    private int mProgressEndColor;
    private int mIndicatorColor;

    private Paint mPrimaryPaint;
    private Paint mStrokePaint;
    private Paint mProgressPaint;
    private Paint mIndicatorPaint;

    private float mMeasuredWidth;
    private float mMeasuredHeight;
    /**
     * Progress in degrees, clockwise from the top of the ring. drawArc uses it as the sweep and
     * drawIndicator uses it to place the knob.
     */
    private float mAngle;
    private float mCenterX;
    private float mCenterY;
    /**
     * Kept from ACTION_DOWN so that ACTION_MOVE can decide whether the gesture began on the ring.
     */
    private float mInitialX;
    private float mInitialY;

    private AudioCallback mCallback;

    /**
     * Length in milliseconds that one full circle stands for. It scales the angle into the time
     * passed to the callback.
     */
    private int mDuration = 60000;

    public AdvancedProgressBar(Context context,AttributeSet attrs){
        super(context, attrs);
        setupAttributes(attrs);
        initPaint();
    }

    public void setDuration(int duration){
        mDuration = duration;
    }

    public void setCallback(AudioCallback callback){
        mCallback = callback;
    }

    private void setupAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AdvancedProgressBar,
                0, 0
        );
        try {
            mPrimaryRadius = a.getDimension(R.styleable.AdvancedProgressBar_primaryRadius, 0);
            mStrokeWidth = a.getDimension(R.styleable.AdvancedProgressBar_strokeWidth, 0);
            mOuterRadius = a.getDimension(R.styleable.AdvancedProgressBar_outerRadius, 0);
            mInnerRadius = a.getDimension(R.styleable.AdvancedProgressBar_innerRadius, 0);
            mIndicatorOuterRadius = a.getDimension(R.styleable.AdvancedProgressBar_indicatorOuterRadius, 0);
            mIndicatorInnerRadius = a.getDimension(R.styleable.AdvancedProgressBar_indicatorInnerRadius, 0);
            mStrokeStartColor = a.getColor(R.styleable.AdvancedProgressBar_strokeColorStart,0);
            mStrokeEndColor = a.getColor(R.styleable.AdvancedProgressBar_strokeColorEnd,0);
            mProgressStartColor = a.getColor(R.styleable.AdvancedProgressBar_progressColorStart,0);
            mProgressEndColor = a.getColor(R.styleable.AdvancedProgressBar_progressColorEnd,0);
            mIndicatorColor = a.getColor(R.styleable.AdvancedProgressBar_indicatorColor,0);
        }
        finally {
            a.recycle();
        }
    }

    public void initPaint(){
        mPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPrimaryPaint.setStyle(Paint.Style.FILL);
        mPrimaryPaint.setColor(Color.WHITE);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        // The gradients use mCenterX/mCenterY, which are still 0 when the constructor calls this;
        // onMeasure calls it again once the centre is known.
        mStrokePaint.setShader(new LinearGradient(mCenterX -mPrimaryRadius,mCenterY+ mPrimaryRadius,
                mCenterX + mPrimaryRadius,mCenterY - mPrimaryRadius,mStrokeStartColor, mStrokeEndColor, Shader.TileMode.CLAMP));

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        // The width fills the band between the two rings, less one ring stroke, so the arc drawn
        // at the middle radius covers that band.
        mProgressPaint.setStrokeWidth(mOuterRadius - mStrokeWidth - mInnerRadius);
        mProgressPaint.setShader(new LinearGradient(mCenterX -mPrimaryRadius,mCenterY+ mPrimaryRadius,
                mCenterX + mPrimaryRadius,mCenterY - mPrimaryRadius,mProgressStartColor, mProgressEndColor, Shader.TileMode.CLAMP));

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setColor(mIndicatorColor);
    }

    public void setAngle(float angle){
        mAngle = angle;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result =  super.onTouchEvent(event);
        // A tap jumps the progress straight to the touched angle.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mInitialX = event.getX();
            mInitialY = event.getY();

            if(isValidTouchPoint(mInitialX, mInitialY)){
                // The reference vector points straight up from the centre, so a touch directly
                // right of centre gives 90. Adding MAX_PROGRESS_CIRCLE before the remainder lifts
                // the negative results of angleCal, which come from touches left of centre.
                float cur_angle = (Constants.MAX_PROGRESS_CIRCLE+angleCal(0, -mInnerRadius, mInitialX-mCenterX, mInitialY-mCenterY))%Constants.MAX_PROGRESS_CIRCLE;
                setAngle(cur_angle);
                // Scales the angle to the duration. With the default 60000 ms, an angle of half
                // MAX_PROGRESS_CIRCLE gives 30000.
                float time = (cur_angle*mDuration)/Constants.MAX_PROGRESS_CIRCLE;
                if(mCallback!= null)
                    mCallback.select((int)time);
            }
            // Claims the gesture even when the tap is off the ring, so the following move events
            // still arrive here.
            result = true;
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Validity is tested on the down point, not the current one, so a drag that began on
            // the ring keeps tracking wherever the finger goes.
            if(isValidTouchPoint(mInitialX,mInitialY)){
                // Only the direction of the reference vector matters to atan2, so using the outer
                // radius here gives the same angle as the inner radius on ACTION_DOWN.
                float cur_angle = (Constants.MAX_PROGRESS_CIRCLE+angleCal(0, -mOuterRadius, event.getX()-mCenterX, event.getY()-mCenterY))%Constants.MAX_PROGRESS_CIRCLE;
                setAngle(cur_angle);
                float time = (cur_angle*mDuration)/Constants.MAX_PROGRESS_CIRCLE;
                if(mCallback!= null)
                    mCallback.select((int)time);
            }
            result = true;
        }
        return result;
    }

    public boolean isValidTouchPoint(float px, float py){
        float dist = distanceCal(mCenterX, mCenterY, px, py);
        // Accepts only the ring between half the primary radius and the full radius, with both
        // ends excluded. With a primary radius of 100, a distance of 60 counts and 40 does not.
        return dist < mPrimaryRadius && dist > mPrimaryRadius / 2;
    }

    /**
     *
     * @param origin_x base vector x
     * @param origin_y base vector y
     * @param target_x target vector x
     * @param target_y target vector y
     * @return angle between origin and target (Degree)
     */
    public float angleCal(float origin_x, float origin_y, float target_x, float target_y){
         // The cross product over the dot product gives the signed angle, from -180 to 180. In
         // screen coordinates, where y grows downward, origin (0,-1) and target (1,0) give a cross
         // product of 1 and a dot product of 0, so the result is +90, which is clockwise.
         return (float)((Math.atan2(origin_x*target_y - origin_y*target_x, origin_x*target_x + origin_y*target_y) * 180.0f / Math.PI));
    }

    /**
     * Distance calculator between two points
     * @return distance between two points
     */
    public float distanceCal(float origin_x, float origin_y, float target_x, float target_y){
        return (float)Math.sqrt((origin_x - target_x)*(origin_x - target_x) + (origin_y - target_y)*(origin_y - target_y));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
        mCenterX = mMeasuredWidth / 2.0f;
        mCenterY = mMeasuredHeight / 2.0f;
        // Rebuilt here because the gradient endpoints depend on the centre just computed.
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas, mPrimaryPaint, mCenterX, mCenterY, mPrimaryRadius);
        drawCircle(canvas, mStrokePaint, mCenterX, mCenterY, mOuterRadius);
        drawCircle(canvas, mStrokePaint, mCenterX, mCenterY, mInnerRadius);

        // Drawn at the mid radius so the thick stroke sits centred between the outer and inner
        // rings.
        drawArc(canvas, mProgressPaint, mCenterX, mCenterY, (mOuterRadius + mInnerRadius)/2, mAngle);
        drawIndicator(canvas, mStrokePaint, mPrimaryPaint, mIndicatorPaint);
    }

    public void drawIndicator(Canvas canvas, Paint indicatorStroke, Paint indicatorFill, Paint indicatorLight){
        float indicator_r = (mOuterRadius + mInnerRadius) / 2.0f;
        // Degrees are converted to radians. Sine gives x and cosine gives y, and y is then flipped
        // for the screen. Angle 0 puts the knob at the top of the ring and 90 puts it at the
        // right, matching the arc's clockwise sweep.
        float indicator_x = (float) Math.sin((mAngle / 180.0f) * Math.PI) * indicator_r;
        float indicator_y = indicator_r * (float) Math.cos((mAngle / 180.0f) * Math.PI);
        indicator_x += mCenterX;
        indicator_y = mCenterY - indicator_y;
        drawCircle(canvas, indicatorFill, indicator_x, indicator_y, mIndicatorOuterRadius);
        // The outline is drawn after the fill so it stays visible, and the inner dot is drawn
        // last, on top of both.
        drawCircle(canvas, indicatorStroke, indicator_x, indicator_y, mIndicatorOuterRadius);
        drawCircle(canvas, indicatorLight, indicator_x, indicator_y, mIndicatorInnerRadius);
    }

    public void drawArc(Canvas canvas, Paint paint, float cx, float cy, float r, float value){
        // The start angle -90 is the top of the circle. useCenter false draws only the stroked
        // arc, not a wedge.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, value, false, paint);
    }

    public void drawCircle(Canvas canvas, Paint paint, float cx, float cy, float r){
        canvas.drawOval(cx - r, cy - r, cx + r, cy + r, paint);
    }
}
