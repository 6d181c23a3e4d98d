// Stand-in for the AppIntro library, which is not served here: a small working replacement with
// only the members the app calls. Slides are fragments shown one at a time, with Skip, Next and
// Done buttons and a row of indicator dots.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class AppIntro extends AppCompatActivity {
    private final ArrayList<Fragment> mSlides = new ArrayList<>();
    private int mCurrent;
    private FrameLayout mContainer;
    private TextView mIndicator;
    private Button mSkip;
    private Button mNext;
    private Button mDone;
    private int mSelectedColor = Color.DKGRAY;
    private int mUnselectedColor = Color.LTGRAY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mContainer = new FrameLayout(this);
        mContainer.setId(View.generateViewId());
        root.addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        mSkip = new Button(this);
        mSkip.setText("Skip");
        mSkip.setOnClickListener(v -> onSkipPressed(mSlides.get(mCurrent)));
        mIndicator = new TextView(this);
        mIndicator.setGravity(Gravity.CENTER);
        mNext = new Button(this);
        mNext.setText("Next");
        // Slides change here only through the Next, Skip and Done buttons. The library shows its
        // slides in a pager that can also be swiped.
        mNext.setOnClickListener(v -> showSlide(mCurrent + 1));
        mDone = new Button(this);
        mDone.setText("Done");
        mDone.setOnClickListener(v -> onDonePressed(mSlides.get(mCurrent)));
        bar.addView(mSkip);
        bar.addView(mIndicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mNext);
        bar.addView(mDone);
        root.addView(bar);
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        if (mSlides.size() == 1) {
            showSlide(0);
        } else {
            updateControls();
        }
    }

    private void showSlide(int index) {
        Fragment old = getSupportFragmentManager().findFragmentById(mContainer.getId());
        mCurrent = index;
        getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), mSlides.get(index)).commitNow();
        updateControls();
        onSlideChanged(old, mSlides.get(index));
    }

    private void updateControls() {
        boolean last = mCurrent == mSlides.size() - 1;
        mSkip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        mNext.setVisibility(last ? View.GONE : View.VISIBLE);
        mDone.setVisibility(last ? View.VISIBLE : View.GONE);
        SpannableStringBuilder dots = new SpannableStringBuilder();
        for (int i = 0; i < mSlides.size(); i++) {
            dots.append("\u25CF ", new ForegroundColorSpan(i == mCurrent ? mSelectedColor : mUnselectedColor), 0);
        }
        mIndicator.setText(dots);
    }

    public void setColorSkipButton(int color) {
        mSkip.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        mDone.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        // Here this colours the text of a plain "Next" button. The library's Next control is an
        // arrow image that this method tints.
        mNext.setTextColor(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        mSelectedColor = selectedIndicatorColor;
        mUnselectedColor = unselectedIndicatorColor;
        updateControls();
    }

    protected void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    protected void onDonePressed(@Nullable Fragment currentFragment) {
    }

    protected void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
