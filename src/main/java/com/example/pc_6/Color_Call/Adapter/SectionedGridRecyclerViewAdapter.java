/*
 * Shows a base adapter's items as one flat list for a GridLayoutManager, with a header row
 * inserted before given base positions. setSections sorts the sections and stores each under its
 * position in the combined list. isSectionHeaderPosition and sectionedPositionToPosition turn a
 * combined position back into a header or a base position. Every adapter callback uses them either
 * to handle a header itself or to forward to the base adapter with the translated position and
 * view type, and the span lookup uses the same check to make headers full width.
 */
package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.CategoriesVideoActivity;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a header row in front of each section. Headers span the whole
 * row of the GridLayoutManager; tapping one opens that category the way the category strips do
 * (request 50, and the host finishes unless contactNumber is "checkNum").
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers take view type 0, so base view types are shifted up by one in getItemViewType and
     * back down in onCreateViewHolder.
     */
    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final LayoutInflater mLayoutInflater;
    private final RecyclerView.Adapter mBaseAdapter;
    private final String contactNumber;
    /**
     * Keyed by each header's position in the combined list; SparseArray keeps keys in ascending
     * order, which sectionedPositionToPosition relies on.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView,
                                            RecyclerView.Adapter baseAdapter, String contactNumber) {
        mLayoutInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        this.contactNumber = contactNumber;

        // Any change in the base adapter (e.g. notifyDataSetChanged on it) redraws the whole list.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Any base change shifts the combined positions, so even range events are passed
                // on as a full change.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });

        // The RecyclerView must already have a GridLayoutManager, or this cast fails.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int typeView) {
        if (typeView == SECTION_TYPE) {
            final View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            // Captured as a final string so the listener set below opens the category this row
            // shows; each rebind sets a new listener.
            final String category = mSections.get(position).title.toString();
            ((SectionViewHolder) sectionViewHolder).title.setText(category);
            sectionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter's context must be an Activity for this cast and for
                    // startActivityForResult.
                    Activity activity = (Activity) mContext;
                    Intent intent = new Intent(activity, CategoriesVideoActivity.class);
                    intent.putExtra("categoryName", category);
                    intent.putExtra("ContactNumber", contactNumber);
                    activity.startActivityForResult(intent, 50);
                    if (!contactNumber.equals("checkNum")) {
                        activity.finish();
                    }
                }
            });
        } else {
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: base type 2 is reported as 3, and onCreateViewHolder later passes 3 - 1 = 2
        // back to the base adapter.
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /** A header placed before the base item at firstPosition. */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Replaces all headers; the array passed in is sorted in place by firstPosition, and each
     * Section's sectionedPosition is overwritten.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Each earlier header pushes later items down by one, so firstPositions 0 and 3 become
            // combined positions 0 and 4; two sections with the same firstPosition become
            // consecutive headers.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the base position for a combined position, or NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Counts the headers at or before the position and stops at the first later one; with
            // headers at 0 and 4, position 2 gives 2 - 1 = 1 and position 5 gives 5 - 2 = 3.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        // A position is a header only if setSections stored a Section under that exact key.
        return mSections.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // Each header adds one row to the base count.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
