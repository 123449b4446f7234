/*
 * Supplies the three pages of an employee card to a ViewPager2: general info, pay info and
 * deductions, each built from the same email, employee id and user id given to the constructor.
 * Position 0 maps to info, position 1 to pay info and any other position to deductions.
 */
package com.belrorex.ebisx_android.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belrorex.ebisx_android.EmployeeDeductionFragment;
import com.belrorex.ebisx_android.EmployeeInfoFragment;
import com.belrorex.ebisx_android.EmployeePayInfoFragment;

public class EmployeeCardTabAdapter extends FragmentStateAdapter {

    private final String email, emp_id, userid;

    public EmployeeCardTabAdapter(@NonNull FragmentActivity fa, String email, String emp_id, String userid) {
        super(fa);
        this.email = email;
        this.emp_id = emp_id;
        this.userid = userid;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) return EmployeeInfoFragment.newInstance(email, emp_id, userid);
        if (position == 1) return EmployeePayInfoFragment.newInstance(email, emp_id, userid);
        return EmployeeDeductionFragment.newInstance(email, emp_id, userid);
    }

    @Override
    public int getItemCount() { return 3; }
}
