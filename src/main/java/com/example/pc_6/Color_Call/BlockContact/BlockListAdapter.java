/*
 * Shows each BlockContact as a row with its name and number and an unblock label. Tapping the
 * label passes that row's current adapter position to the listener.
 */
package com.example.pc_6.Color_Call.BlockContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.R;

import java.util.ArrayList;

/**
 * Rows of blocked contacts; each row's unblock button reports its position.
 */
public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.MyViewHolder> {
    public Context context;
    public ArrayList<BlockContact> contacts;
    public Interface_Block.OnBlockDeleteClick listener;

    public BlockListAdapter(Context context, ArrayList<BlockContact> contacts, Interface_Block.OnBlockDeleteClick listener) {
        this.context = context;
        // The adapter reads the list it was given rather than a copy, so a caller that changes
        // that list must notify the adapter.
        this.contacts = contacts;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, numberText, unblockText;

        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtBlockName);
            numberText = view.findViewById(R.id.txtBlockNumber);
            unblockText = view.findViewById(R.id.txtUnblock);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.block_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        BlockContact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.numberText.setText(contact.getNumber());
        holder.unblockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // right after rows above are removed. It is NO_POSITION (-1) if the row has left
                // the adapter before the tap is handled.
                listener.onRowClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size on each layout pass.
        return contacts.size();
    }
}
