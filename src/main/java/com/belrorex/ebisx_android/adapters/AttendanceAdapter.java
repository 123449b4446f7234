/*
 * Binds each AttendanceModel to a row_attendance row: a line with name and date, the IN and OUT
 * times, and two photos loaded with Glide from a fixed server base joined with the model's paths.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.AttendanceModel;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

/**
 * Lists time records: the employee and day, the clock-in and clock-out times, and the photo taken
 * with each (paths relative to the server root).
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    ArrayList<AttendanceModel> list;
    Context ctx;

    public AttendanceAdapter(ArrayList<AttendanceModel> list, Context ctx, String userType) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_attendance, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        AttendanceModel m = list.get(position);
        // Name and date share one line, two spaces apart.
        h.txtEmployeeName.setText(m.getEmployeename() + "  " + m.getAttendancedate());
        // Times get an "IN " or "OUT " prefix; string concatenation turns a null time into the
        // text null.
        h.txtAMIN.setText("IN " + m.getEmployeeamin());
        h.txtPMOUT.setText("OUT " + m.getEmployeepmout());
        // The two photo loads are independent, so a missing clock-in photo does not affect the
        // clock-out one; each shows ic_placeholder while loading and on failure.
        Glide.with(ctx)
                .load("https://api.example/" + m.getImagein())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgIN);
        Glide.with(ctx)
                .load("https://api.example/" + m.getImageout())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgOut);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, so a holder keeps only its views and holds no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtEmployeeName, txtAMIN, txtPMOUT;
        ShapeableImageView imgIN, imgOut;

        ViewHolder(@NonNull View v) {
            super(v);
            txtEmployeeName = v.findViewById(R.id.txtEmployeeName);
            txtAMIN = v.findViewById(R.id.txtAMIN);
            txtPMOUT = v.findViewById(R.id.txtPMOUT);
            imgIN = v.findViewById(R.id.imgIN);
            imgOut = v.findViewById(R.id.imgOut);
        }
    }
}
