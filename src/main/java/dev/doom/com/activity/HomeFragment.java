/*
 * Shows a fixed list of ten rows in one of two modes, chosen from the fragment arguments: Group
 * rows each cover a range of ten lessons and show a completion percentage, and Lesson rows show
 * the titles, image and finished mark of the ten lessons in one group. The title lists and
 * per-lesson finished flags come from MainApplication. They are loaded in onCreate and reloaded by
 * refreshData, and HomeAdapter reads them each time a row is bound. Tapping a Group row asks
 * HomeActivity to open that group's lesson list. Tapping a Lesson row asks it to open the lesson
 * whose index is mGroupIdx * 10 + position. In Group mode the host activity is told through
 * GroupFragmentCallback when the fragment becomes visible or hidden.
 */
package dev.doom.com.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;

import java.util.ArrayList;
import java.util.Locale;

public class HomeFragment extends Fragment {

    /**
     * Set once in onCreate; decides row layout, binding and click handling for the fragment's
     * whole life.
     */
    private LIST_TYPE mType;
    /**
     * Group number taken from the arguments, or -1 when the key is absent; only Lesson mode uses
     * it, to offset row positions by ten per group.
     */
    private int mGroupIdx;
    private GroupFragmentCallback mCallback;
    private ArrayList<String> mEngTitleList;
    private ArrayList<String> mNativeTitleList;
    /**
     * Finished flag per lesson, indexed by overall lesson number (group * 10 + row).
     */
    private boolean[] mFinishedLesson;

    public enum LIST_TYPE {
    Group, Lesson };

    /**
     * Must be implemented by the hosting activity; only Group mode calls it, with true on resume
     * and false on pause.
     */
    public interface GroupFragmentCallback {
        void setGroupFragmentVisible(boolean visible);
    }

    /**
     * Reloads the shared data into the fields, then rebinds visible rows; before onCreateView the
     * adapter is still null, so only the fields change.
     */
    public void refreshData() {
        mEngTitleList = MainApplication.getInstance().getEnglishTitleList();
        mNativeTitleList = MainApplication.getInstance().getNativeTitleList();
        mFinishedLesson = MainApplication.getInstance().initFinishedLesson();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host activity must implement GroupFragmentCallback, otherwise this cast throws
        // ClassCastException.
        mCallback = (GroupFragmentCallback)getActivity();

        Bundle args = getArguments();
        // A missing type key falls back to Group; a stored string that names no LIST_TYPE constant
        // makes valueOf throw IllegalArgumentException.
        mType = LIST_TYPE.valueOf(args.getString(Constants.HOME_FRAGMENT_TYPE, LIST_TYPE.Group.toString()));
        Debug.dlog("Home fragment type: " + mType);
        mGroupIdx = args.getInt(Constants.HOME_FRAGMENT_IDX, -1);
        Debug.dlog("Home fragment group idx: " + mGroupIdx);

        mEngTitleList = MainApplication.getInstance().getEnglishTitleList();
        mNativeTitleList = MainApplication.getInstance().getNativeTitleList();
        mFinishedLesson = MainApplication.getInstance().initFinishedLesson();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds rows from the current fields so finished marks and percentages redraw; it does
        // not reload them, which only refreshData does.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if(mType == LIST_TYPE.Group) {
            Debug.dlog("Group fragment resume");
            mCallback.setGroupFragmentVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mType == LIST_TYPE.Group) {
            Debug.dlog("Group fragment pause");
            mCallback.setGroupFragmentVisible(false);
        }
    }

    private HomeAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //하달 전달된 Fragment Layout 을 inflate 해서 할당한다.
        View v = inflater.inflate(R.layout.fragment_home, container,false);
        //아달에서 사용하는 Listview 를 구성하고, 화면에 표시한다.

        ListView listView = v.findViewById(R.id.list_item);
        // The adapter exists only from here on, which is why refreshData and onResume check it for
        // null.
        mAdapter = new HomeAdapter();
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In Group mode the tapped position is the group number itself, e.g. row 3 opens
                // lessons 30 to 39.
                if(mType == LIST_TYPE.Group) {
                    ((HomeActivity) getActivity()).showLessonFragment(position);
                }
                else {
                    // open the lesson for this position
                    int idx = mGroupIdx * 10 + position;

                    // Lesson index example: group 2, row 3 gives 2 * 10 + 3 = 23; the call is
                    // skipped when the fragment is detached or hosted by another activity.
                    if (getActivity() != null && getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).showLesson(idx);
                }
            }
        });
        return v;
    }

    /**
     * Caches the row's child views in its tag; only the fields for the fragment's mode are filled,
     * the rest stay null.
     */
    private class ItemHolder {
        TextView tvGroupName; //group 표시
        TextView tvPercent; // 학습율 표시

        ImageView imgLesson; // 기본 이미지
        ImageView iconFinish; // 완료된 이미지
        TextView tvEngTitle; // 타이틀 표시
        TextView tvNativeTitle; // 타이틀 표시

    }

    private class HomeAdapter extends BaseAdapter {

        public int getCount() {
            // Always ten rows: ten groups in Group mode, or the ten lessons of one group in Lesson
            // mode.
            return 10;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    holder = new ItemHolder();

                    View v = inflater.inflate(R.layout.row_lesson, parent, false);
                    // The row layout holds both a group section and a lesson section; one is
                    // hidden. Because mType never changes, a recycled row always already has the
                    // right section shown.
                    if(mType == LIST_TYPE.Group) {
                        v.findViewById(R.id.layout_group).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.layout_lesson).setVisibility(View.GONE);

                        holder.tvGroupName = v.findViewById(R.id.tv_group_name);
                        holder.tvPercent = v.findViewById(R.id.tv_percent);
                    }
                    else {
                        v.findViewById(R.id.layout_group).setVisibility(View.GONE);
                        v.findViewById(R.id.layout_lesson).setVisibility(View.VISIBLE);

                        holder.imgLesson = v.findViewById(R.id.image_lesson);

                        holder.iconFinish = v.findViewById(R.id.icon_finished);

                        holder.tvEngTitle = v.findViewById(R.id.text_eng_title);
                        holder.tvNativeTitle = v.findViewById(R.id.text_native_title);
                    }

                    v.setTag(holder);

                    convertView = v;
                } else {
                    return convertView;
                }
            } else {
                // A recycled row reuses the holder stored by setTag when it was first inflated.
                holder = (ItemHolder) convertView.getTag();
            }

            if (holder != null) {

                if(mType == LIST_TYPE.Group) {
                    // Row numbers are shown one-based, e.g. position 2 becomes "Lesson 21-30".
                    holder.tvGroupName.setText(String.format(Locale.getDefault(), "Lesson %d-%d", position * 10 + 1, position * 10 + 10));

                    if(mFinishedLesson != null) {
                        int finishedCount = 0;
                        // Counts the ten flags of this group; each finished lesson adds 10%, so 7
                        // finished gives "70%". The flag array needs at least position * 10 + 10
                        // entries here.
                        for (int i = position * 10; i < position * 10 + 10; i++) {
                            if (mFinishedLesson[i])
                                finishedCount++;
                        }
                        holder.tvPercent.setText(finishedCount * 10 + "%");
                    }
                }
                else {
                    // Example: group 1, row 4 gives index 14, shown as "15. " followed by that
                    // title.
                    int idx = mGroupIdx * 10 + position;

                    if(idx < mEngTitleList.size()) {
                        holder.tvEngTitle.setText(String.format(Locale.getDefault(), "%d. %s", idx + 1, mEngTitleList.get(idx)));
                    }

                    // The native title shows only when a non-zero native language index is set and
                    // the show-native preference, true by default, is on.
                    if (Tools.getNativeLanguageIdx(getActivity()) != 0 && Tools.getBooleanPref(getActivity(), getString(R.string.pref_key_general_show_native), true)) {
                        holder.tvNativeTitle.setVisibility(View.VISIBLE);
                        if(idx < mNativeTitleList.size())
                            holder.tvNativeTitle.setText(mNativeTitleList.get(idx));
                    }
                    else
                        holder.tvNativeTitle.setVisibility(View.GONE);

                    // The lesson image is chosen by the same overall lesson index.
                    Tools.setCachedDrawable(holder.imgLesson, idx);

                    // Flag lookup is bounds-checked; INVISIBLE keeps the icon's space so titles
                    // stay aligned.
                    if(mFinishedLesson != null && mFinishedLesson.length > idx && mFinishedLesson[idx])
                        holder.iconFinish.setVisibility(View.VISIBLE);
                    else
                        holder.iconFinish.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    }
}
