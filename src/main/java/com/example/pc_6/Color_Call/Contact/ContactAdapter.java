package com.example.pc_6.Color_Call.Contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.ContactListActivity;
import com.example.pc_6.Color_Call.Interface.InterfaceVideoRingtone;
import com.example.pc_6.Color_Call.R;

import java.util.ArrayList;

/**
 * Contact rows with a check mark. A tap is handed to the listener's onRow, which toggles the
 * selection and the row's R.id.checkContact icon. Binding draws the icon from the screen's
 * current selection: the selected numbers passed in, or in block mode the screen's
 * blockSelectedNumbers, so select-all and recycled rows stay right.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {
    public Context context;
    public ArrayList<Contact> contacts;
    public ArrayList<String> selectedNumbers;
    public Boolean blockMode;
    public String videoUri;
    public InterfaceVideoRingtone.OnSelectAllCheck listener;

    public ContactAdapter(Context context, ArrayList<Contact> contacts, ArrayList<String> selectedNumbers, Boolean blockMode, String videoUri, InterfaceVideoRingtone.OnSelectAllCheck listener) {
        this.context = context;
        this.contacts = contacts;
        this.selectedNumbers = selectedNumbers;
        this.blockMode = blockMode;
        this.videoUri = videoUri;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, numberText;
        public ImageView checkImage;

        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtContactName);
            numberText = view.findViewById(R.id.txtContactNumber);
            checkImage = view.findViewById(R.id.checkContact);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.numberText.setText(contact.getNumber());

        ArrayList<String> selection = blockMode ? ((ContactListActivity) context).blockSelectedNumbers : selectedNumbers;
        holder.checkImage.setImageResource(selection.contains(contact.getNumber()) ? R.drawable.ic_checked_row_fill : R.drawable.ic_uncheck_row);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRow(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
