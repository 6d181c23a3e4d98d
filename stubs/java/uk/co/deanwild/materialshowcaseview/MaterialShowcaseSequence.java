// Stand-in for the MaterialShowcaseView library, which is not served here: a guided tour that
// shows its steps one after another and, by its showcase id, only once.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MaterialShowcaseSequence {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity mActivity;
    private final String mSequenceId;
    private final ArrayList<MaterialShowcaseView> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private OnSequenceItemShownListener mShownListener;
    private OnSequenceItemDismissedListener mDismissedListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String title, String content, String dismissText) {
        mItems.add(new MaterialShowcaseView(mActivity, this, targetView, title, content, dismissText));
        return this;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        mShownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        mDismissedListener = listener;
    }

    public void start() {
        // This stub only stores whether the whole tour was finished. A tour left part way starts
        // again at its first step, whereas the library saves the position reached and resumes
        // there.
        if (!prefs().getBoolean(mSequenceId, false)) {
            showItem(0);
        }
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    void onItemDismissed(MaterialShowcaseView itemView) {
        int position = mItems.indexOf(itemView);
        if (mDismissedListener != null) {
            mDismissedListener.onDismiss(itemView, position);
        }
        showItem(position + 1);
    }

    private void showItem(int position) {
        if (position >= mItems.size()) {
            prefs().edit().putBoolean(mSequenceId, true).apply();
            return;
        }
        MaterialShowcaseView itemView = mItems.get(position);
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.postDelayed(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            itemView.setAlpha(0f);
            decor.addView(itemView);
            itemView.animate().alpha(1f).setDuration(mConfig.mFadeDuration);
            if (mShownListener != null) {
                mShownListener.onShow(itemView, position);
            }
        }, mConfig.mDelay);
    }
}
