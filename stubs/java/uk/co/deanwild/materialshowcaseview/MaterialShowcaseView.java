// Stand-in for the MaterialShowcaseView library, which is not served here: one step of a guided
// tour, drawn over the whole window with a ring around its target, a title, a text and a dismiss
// button.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final View mTarget;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];

    MaterialShowcaseView(Activity activity, MaterialShowcaseSequence sequence, View target, String title,
                         String content, String dismissText) {
        super(activity);
        mTarget = target;
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(0xCC000000);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(8);
        mRingPaint.setColor(Color.WHITE);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        Button dismiss = new Button(activity);
        dismiss.setText(dismissText);
        dismiss.setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            sequence.onItemDismissed(this);
        });
        box.addView(titleView);
        box.addView(contentView);
        box.addView(dismiss);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTarget.getLocationInWindow(mLocation);
        float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + 16;
        // Only a white ring is drawn over the dimmed background. The library instead clears a
        // see-through shape over the target.
        canvas.drawCircle(mLocation[0] + mTarget.getWidth() / 2f, mLocation[1] + mTarget.getHeight() / 2f, radius, mRingPaint);
    }
}
