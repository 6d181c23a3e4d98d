/*
 * Handles swipe gestures on record rows: dragging is turned off, a right swipe asks the listener
 * to remove the item, and any other direction asks it to share. Only the holder's foreground view
 * is moved through the default UI util, while the left or right background is made visible
 * according to the swipe direction, so the background stays in place underneath. Every holder
 * passed in is cast to RecordAdapter.RecordHolder, so this callback works only with that adapter.
 */
package dev.doom.com.adapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class RecordItemTouchCallback extends ItemTouchHelper.SimpleCallback {
	private RecordItemSwipedListener mItemSwipedListener;
	
	public RecordItemTouchCallback(int dragDirs, int swipeDirs, RecordItemSwipedListener listener) {
		super(dragDirs, swipeDirs);
		mItemSwipedListener = listener;
	}
	
	public interface RecordItemSwipedListener {
		void removeItem(int position);
		void share(int position);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
		// Returning false rejects every move, so rows are never reordered, even if drag directions
		// were given.
		return false;
	}

	@Override
	public void onSwiped(ViewHolder viewHolder, int direction) {
		// Any direction other than RIGHT, including LEFT, is treated as share.
		if(ItemTouchHelper.RIGHT == direction) {
			mItemSwipedListener.removeItem(viewHolder.getAdapterPosition());
		} else {
			mItemSwipedListener.share(viewHolder.getAdapterPosition());
		}
	}

	@Override
	public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
		// ItemTouchHelper calls this with a null holder when a gesture ends, so there is no
		// foreground to select.
		if(viewHolder == null) return;

		View foregroundView = ((RecordAdapter.RecordHolder) viewHolder).mForegroundLayout;
		getDefaultUIUtil().onSelected(foregroundView);
	}

	@Override
	public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
		final View foregroundView = ((RecordAdapter.RecordHolder) viewHolder).mForegroundLayout;
		getDefaultUIUtil().clearView(foregroundView);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// A negative dX is a leftward swipe (share), which shows mLeftLayout; zero or positive dX
		// shows mRightLayout.
		if(dX < 0) {
			((RecordAdapter.RecordHolder) viewHolder).mRightLayout.setVisibility(View.GONE);
			((RecordAdapter.RecordHolder) viewHolder).mLeftLayout.setVisibility(View.VISIBLE);
		} else {
			((RecordAdapter.RecordHolder) viewHolder).mRightLayout.setVisibility(View.VISIBLE);
			((RecordAdapter.RecordHolder) viewHolder).mLeftLayout.setVisibility(View.GONE);
		}

		final View foregroundView = ((RecordAdapter.RecordHolder) viewHolder).mForegroundLayout;
		// Only the foreground view is passed to onDraw, so it alone slides while the background
		// stays fixed behind it.
		getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public void onChildDrawOver(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// The same visibility switch as in onChildDraw is repeated, so both draw passes agree.
		if(dX < 0) {
			((RecordAdapter.RecordHolder) viewHolder).mRightLayout.setVisibility(View.GONE);
			((RecordAdapter.RecordHolder) viewHolder).mLeftLayout.setVisibility(View.VISIBLE);
		} else {
			((RecordAdapter.RecordHolder) viewHolder).mRightLayout.setVisibility(View.VISIBLE);
			((RecordAdapter.RecordHolder) viewHolder).mLeftLayout.setVisibility(View.GONE);
		}

		final View foregroundView = ((RecordAdapter.RecordHolder) viewHolder).mForegroundLayout;
		getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
	}
}
