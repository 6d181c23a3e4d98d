/*
 * Lists saved recording names in a RecyclerView, showing a time and a lesson number taken from
 * each name and passing taps to the hosting context. Names are split on dashes, with the first
 * part treated as the time and the second as the lesson. removeItem also deletes the matching .wav
 * file in the app folder's record directory before it drops the entry. RecordHolder exposes its
 * foreground and background views so the swipe callback can move and show them.
 */
package dev.doom.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {
	private ArrayList<String> mDataSet;
	private RecordSelectedCallback mCallback;
	
	public RecordAdapter(Context ctx) {
		mDataSet = new ArrayList<String>();
		// The context must implement RecordSelectedCallback, otherwise this cast throws
		// ClassCastException when the adapter is built.
		mCallback = (RecordSelectedCallback) ctx;
	}
	
	public interface RecordSelectedCallback {
		void playSelectedRecord(String fileName);
	}

	public class RecordHolder extends RecyclerView.ViewHolder {
		public View mForegroundLayout;
		public View mLeftLayout;
		public View mRightLayout;
		private TextView mTextLesson;
		private TextView mTextTime;
		
		public RecordHolder(View itemView) {
			super(itemView);
			
			mForegroundLayout = itemView.findViewById(R.id.foreground_layout);
			mLeftLayout = itemView.findViewById(R.id.background_left);
			mRightLayout = itemView.findViewById(R.id.background_right);
			mTextLesson = itemView.findViewById(R.id.text_lesson);
			mTextTime = itemView.findViewById(R.id.text_time);
		}
	}

	public void refreshDataSet(ArrayList<String> dataset) {
		// The adapter keeps the caller's list itself, so removeItem later changes that same list.
		mDataSet = dataset;
		notifyDataSetChanged();
	}
	
	public void removeItem(int index) {
		// An index at or past the end does nothing, leaving both the file and the list as they
		// are.
		if(mDataSet == null || mDataSet.size() <= index) return;
		
		Debug.dlog("Remove item #" + index + " from data set: " + mDataSet.get(index));
		// The path comes from the entry: for "abc-2" it is record/abc-2.wav under
		// Tools.getAppFolder().
		File record = new File(Tools.getAppFolder(), "/record/" + mDataSet.get(index) + ".wav");
		if(record.exists()) {
			if(record.delete()) {
				Debug.dlog("Successfully delete file: " + record.getAbsolutePath());
			}
		}
		
		// The entry is removed even if the file was missing or could not be deleted.
		mDataSet.remove(index);
		notifyDataSetChanged();
	}

    public String getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public RecordAdapter.RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(parent == null || parent.getContext() == null) return null;

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_record, parent, false);
        return new RecordHolder(row);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        if(mDataSet == null || mDataSet.size() <= position) return;

        final String fileName = mDataSet.get(position);
        if(fileName != null) {
            // For "1234-5" the parts are "1234" and "5", giving the display time of "1234" and the
            // text "Lesson 5"; a name with no dash leaves both text views unchanged.
            String[] composition = fileName.split("-");
            if(composition.length >= 2) {
                holder.mTextTime.setText(Tools.convertToDisplayTime(composition[0]));
                holder.mTextLesson.setText("Lesson " + composition[1]);
            }
            // The listener captures this row's name, so a tap plays the record bound at this
            // moment.
            holder.mForegroundLayout.setOnClickListener(new View.OnClickListener() {
            	// Play selected record
            	@Override
            	public void onClick(View v) {
            		mCallback.playSelectedRecord(fileName);
            	}
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet != null ? mDataSet.size() : 0;
    }
}
