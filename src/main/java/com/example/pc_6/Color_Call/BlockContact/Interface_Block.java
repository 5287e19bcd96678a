package com.example.pc_6.Color_Call.BlockContact;

public class Interface_Block {

    /** Called with the position of the row whose unblock button was tapped. */
    public interface OnBlockDeleteClick {
        void onRowClick(int position);
    }
}
