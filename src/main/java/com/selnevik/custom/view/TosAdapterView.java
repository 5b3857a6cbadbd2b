package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the gallery and the wheel: an adapter-backed view with one selected position. The
 * selection listener is told once per new selection, after the current event is handled (the
 * same way AdapterView posts it), so a listener may change the adapter safely.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    private OnItemSelectedListener mOnItemSelectedListener;
    /** The centred row; 0 while the adapter has rows, -1 when it has none. */
    int mSelectedPosition = -1;
    /** The selection last reported to the listener; -2 before the first report. */
    private int mReportedPosition = -2;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setSelection(int position);

    /** The child showing the selected row, or null when it is not laid out. */
    abstract View getSelectedView();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public int getCount() {
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Reports the selection later if it differs from the last one reported. */
    void checkSelectionChanged() {
        removeCallbacks(mReportSelection);
        post(mReportSelection);
    }

    private final Runnable mReportSelection = new Runnable() {
        @Override
        public void run() {
            int position = mSelectedPosition;
            if (position == mReportedPosition) {
                return;
            }
            mReportedPosition = position;
            if (mOnItemSelectedListener == null) {
                return;
            }
            if (position < 0 || position >= getCount()) {
                mOnItemSelectedListener.onNothingSelected(TosAdapterView.this);
            } else {
                mOnItemSelectedListener.onItemSelected(TosAdapterView.this, getSelectedView(),
                        position, getAdapter().getItemId(position));
            }
        }
    };
}
