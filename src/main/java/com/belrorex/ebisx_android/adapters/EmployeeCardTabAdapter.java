package com.belrorex.ebisx_android.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belrorex.ebisx_android.EmployeeDeductionFragment;
import com.belrorex.ebisx_android.EmployeeInfoFragment;
import com.belrorex.ebisx_android.EmployeePayInfoFragment;

/**
 * Holds three pages of one employee's card. Each page is built from the same email and userid,
 * and the card's "emp_id" extra as it stands when the page is made (a new employee's id is put
 * there by the info page once saved).
 */
public class EmployeeCardTabAdapter extends FragmentStateAdapter {

    private final FragmentActivity fa;
    private final String email, userid;

    public EmployeeCardTabAdapter(@NonNull FragmentActivity fa, String email, String userid) {
        super(fa);
        this.fa = fa;
        this.email = email;
        this.userid = userid;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        String emp_id = fa.getIntent().getStringExtra("emp_id");
        // Position 0 is info and 1 is pay info. Every other position, including 2, gives
        // deductions, so getItemCount must stay at 3 to match.
        if (position == 0) return EmployeeInfoFragment.newInstance(email, emp_id, userid);
        if (position == 1) return EmployeePayInfoFragment.newInstance(email, emp_id, userid);
        return EmployeeDeductionFragment.newInstance(email, emp_id, userid);
    }

    @Override
    public int getItemCount() { return 3; }
}
