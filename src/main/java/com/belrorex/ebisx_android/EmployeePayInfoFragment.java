/*
 * Shows one employee's pay form and saves it to the server: a pay type chosen from three labels, a
 * daily rate, an allowance and ten income amounts. The arguments bundle carries the email,
 * employee id and user number, and onCreate copies them into fields that the view setup and both
 * requests read. When the id is not empty, loadEmployeeDetails fills the form from the card
 * endpoint. The Save button asks for confirmation before saveEmployee posts the form, and a
 * successful save runs loadEmployeeDetails again. Both requests run on OkHttp's background thread
 * and make all view and toast changes through runUI and toast.
 */
package com.belrorex.ebisx_android;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EmployeePayInfoFragment extends Fragment {

    /**
     * One client per fragment instance, shared by the save request and the load request.
     */
    OkHttpClient client = new OkHttpClient();

    public static final MediaType JSON =
            MediaType.get("application/json; charset=utf-8");

    MaterialAutoCompleteTextView spinnerPayType;
    MaterialButton btnSave;
    ProgressBar progressBar;
    /**
     * This key names the employee id in the arguments bundle, and saveEmployee also uses it to
     * read the hosting activity's intent extra.
     */
    private static final String ARG_EMP = "emp_id";

    // Arguments
    private String empId, email, userId;

    EditText txtAllowance, txtDaily, txtIncome1, txtIncome2, txtIncome3, txtIncome4, txtIncome5;
    EditText txtIncome6, txtIncome7, txtIncome8, txtIncome9, txtIncome10;

    private static final String ARG_EMAIL = "email";
    private static final String ARG_USERID = "userid";

    /**
     * Puts the three strings into the arguments bundle so the framework can rebuild the fragment
     * with them; onCreate reads them back under the same keys.
     */
    public static EmployeePayInfoFragment newInstance(String email, String emp_id, String userid) {
        EmployeePayInfoFragment fragment = new EmployeePayInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMP, emp_id);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_USERID, userid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are copied here so the fields are set before onCreateView and the request
        // methods read them.
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);  // assign instance fields
            empId = getArguments().getString(ARG_EMP);
            userId = getArguments().getString(ARG_USERID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_employee_pay_info, container, false);

        // Views
        btnSave = v.findViewById(R.id.btnSave);
        spinnerPayType = v.findViewById(R.id.spinnerPayType);

        txtDaily = v.findViewById(R.id.txtDaily);
        txtAllowance = v.findViewById(R.id.txtAllowance);
        txtIncome1 = v.findViewById(R.id.txtIncome1);
        txtIncome2 = v.findViewById(R.id.txtIncome2);
        txtIncome3 = v.findViewById(R.id.txtIncome3);
        txtIncome4 = v.findViewById(R.id.txtIncome4);
        txtIncome5 = v.findViewById(R.id.txtIncome5);
        txtIncome6 = v.findViewById(R.id.txtIncome6);
        txtIncome7 = v.findViewById(R.id.txtIncome7);
        txtIncome8 = v.findViewById(R.id.txtIncome8);
        txtIncome9 = v.findViewById(R.id.txtIncome9);
        txtIncome10 = v.findViewById(R.id.txtIncome10);

        progressBar = v.findViewById(R.id.progressBar);
        // Only a non-empty id triggers a load of the saved pay, so an empty id leaves the form
        // blank.
        if (!empId.isEmpty()) {
            loadEmployeeDetails();
        }

         //Save button click listener
        btnSave.setOnClickListener(view -> {
            // A click only opens the dialog, and just the Confirm button calls saveEmployee.
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Confirmation")
                    .setMessage("Save Employee Pay?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        try {
                            saveEmployee();
                        } catch (IOException e) {
                            Log.d("SAVE Employee Pay", e.getMessage());
                            // A dialog listener cannot throw a checked exception, so the
                            // IOException is logged and rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        //PAY TYPE
        String[] payTypes = {"Hourly", "Daily", "Monthly"};
        // The three fixed labels are the only dropdown choices, but saveEmployee sends whatever
        // text the field holds as pay_type.
        ArrayAdapter<String> paytypesadapter = new ArrayAdapter<>(
                requireContext(),
                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                payTypes
        );

        spinnerPayType.setAdapter(paytypesadapter);
        // Opens the full list on a tap, without waiting for the user to type.
        spinnerPayType.setOnClickListener(view -> {
            spinnerPayType.showDropDown(); // <-- Show dropdown immediately
        });

        return v;
    }

    /**
     * Writes "0" into every blank amount field on screen, then reads all values and takes the
     * employee id from the activity intent. It then posts the form to the save endpoint and
     * reports the result in a toast. The zeros stay visible in the form after the call.
     */
    private void saveEmployee() throws IOException {
        //INCOME
        if(txtDaily.getText().toString().equals("")){
            txtDaily.setText("0");
        }

        if(txtAllowance.getText().toString().equals("")){
            txtAllowance.setText("0");
        }

        if(txtIncome1.getText().toString().equals("")){
            txtIncome1.setText("0");
        }

        if(txtIncome2.getText().toString().equals("")){
            txtIncome2.setText("0");
        }

        if(txtIncome3.getText().toString().equals("")){
            txtIncome3.setText("0");
        }

        if(txtIncome4.getText().toString().equals("")){
            txtIncome4.setText("0");
        }

        if(txtIncome5.getText().toString().equals("")){
            txtIncome5.setText("0");
        }

        if(txtIncome6.getText().toString().equals("")){
            txtIncome6.setText("0");
        }

        if(txtIncome7.getText().toString().equals("")){
            txtIncome7.setText("0");
        }

        if(txtIncome8.getText().toString().equals("")){
            txtIncome8.setText("0");
        }

        if(txtIncome9.getText().toString().equals("")){
            txtIncome9.setText("0");
        }

        if(txtIncome10.getText().toString().equals("")){
            txtIncome10.setText("0");
        }

        String s_pay_type = spinnerPayType.getText().toString().trim();
        String s_daily = txtDaily.getText().toString().trim();
        // The allowance and the first two income values are read without trim(), so any
        // surrounding spaces are sent as typed.
        String s_allowance = txtAllowance.getText().toString();
        String s_income1 = txtIncome1.getText().toString();
        String s_income2 = txtIncome2.getText().toString();
        String s_income3 = txtIncome3.getText().toString().trim();
        String s_income4 = txtIncome4.getText().toString().trim();
        String s_income5 = txtIncome5.getText().toString().trim();
        String s_income6 = txtIncome6.getText().toString().trim();
        String s_income7 = txtIncome7.getText().toString().trim();
        String s_income8 = txtIncome8.getText().toString().trim();
        String s_income9 = txtIncome9.getText().toString().trim();
        String s_income10 = txtIncome10.getText().toString().trim();

        // A tab made before a new employee's info save still holds ""; the info tab has put the
        // saved id into the card's emp_id extra.
        empId = requireActivity().getIntent().getStringExtra(ARG_EMP);
        // Shown before the request is queued; every callback branch below hides it again.
        progressBar.setVisibility(View.VISIBLE);

        // Form fields sent to the endpoint: photo is always sent empty, info_type is always
        // "income", and usernumber comes from the arguments.
        RequestBody requestBody = new FormBody.Builder()
                .add("photo", "")
                .add("email", email)
                .add("emp_id", empId)
                .add("pay_type", s_pay_type)
                .add("daily", s_daily)
                .add("allowance", s_allowance)
                .add("income1", s_income1)
                .add("income2", s_income2)
                .add("income3", s_income3)
                .add("income4", s_income4)
                .add("income5", s_income5)
                .add("income6", s_income6)
                .add("income7", s_income7)
                .add("income8", s_income8)
                .add("income9", s_income9)
                .add("income10", s_income10)
                .add("usernumber", userId)
                .add("info_type", "income")
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/android_saveemployee.php")
                .post(requestBody)
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so they touch
        // views only through runUI.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runUI(() -> {
                    progressBar.setVisibility(View.GONE);
                    toast("Network Failed!");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status closes the response and reports the same "Network Failed!"
                    // message as a failed connection.
                    if (!response.isSuccessful()) {
                        response.close();
                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Network Failed!");
                        });
                        return;
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // Only a boolean success of true counts as saved; a missing or false key leads
                    // to the "Insert Failed!" toast.
                    boolean ok = res.optBoolean("success", false);

                    if (!ok) {
                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Insert Failed!");
                        });
                        return;
                    }

                    // Reloading after the save refreshes the form with the stored values and sets
                    // empId to the unique_id the server returns.
                    runUI(() -> {
                        progressBar.setVisibility(View.GONE);
                        toast("Employee Pay Saved!");
                        loadEmployeeDetails();
                    });

                } catch (Exception e) {
                    // Any exception in the handler ends here, including a body that is not JSON,
                    // and shows the "Insert Failed!" toast.
                    runUI(() -> {
                        progressBar.setVisibility(View.GONE);
                        toast("Insert Failed!");
                    });
                }
            }
        });
    }

    /**
     * Posts email and empId to the card endpoint, reads the "header" object from the reply, and
     * writes its fields into the form on the UI thread.
     */
    private void loadEmployeeDetails() {
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("emp_id", empId)
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/android_employeecard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runUI(() -> {
                    progressBar.setVisibility(View.GONE);
                    toast("Network Failed!");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Network Failed!");
                        });
                        return;
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // The full raw reply is logged at error level, whatever the result.
                    Log.e("EMPLOYEE RESULT", result);

                    boolean ok = res.optBoolean("success", false);
                    if (!ok) {
                        runUI(() -> toast("Data not found!"));
                        return;
                    }

                    // getJSONObject throws when "header" is absent, which sends control to the
                    // "Parse error!" branch.
                    JSONObject header = res.getJSONObject("header");

                    // optString defaults to "", so an absent field clears its view when the values
                    // are applied.
                    String unique_id = header.optString("unique_id", "");
                    String s_pay_type = header.optString("pay_type", "");
                    String s_daily = header.optString("daily", "");
                    String s_allowance = header.optString("allowance", "");
                    String s_income1 = header.optString("income1", "");
                    String s_income2 = header.optString("income2", "");
                    String s_income3 = header.optString("income3", "");
                    String s_income4 = header.optString("income4", "");
                    String s_income5 = header.optString("income5", "");
                    String s_income6 = header.optString("income6", "");
                    String s_income7 = header.optString("income7", "");
                    String s_income8 = header.optString("income8", "");
                    String s_income9 = header.optString("income9", "");
                    String s_income10 = header.optString("income10", "");

                    runUI(() -> {
                        // The server's unique_id replaces empId, and the arguments bundle gets it
                        // too, so a rebuilt fragment loads that id.
                        empId = unique_id;
                        getArguments().putString(ARG_EMP, empId);

                        txtDaily.setText(s_daily);
                        txtAllowance.setText(s_allowance);
                        txtIncome1.setText(s_income1);
                        txtIncome2.setText(s_income2);
                        txtIncome3.setText(s_income3);
                        txtIncome4.setText(s_income4);
                        txtIncome5.setText(s_income5);
                        txtIncome6.setText(s_income6);
                        txtIncome7.setText(s_income7);
                        txtIncome8.setText(s_income8);
                        txtIncome9.setText(s_income9);
                        txtIncome10.setText(s_income10);
                        // Passing false as the filter flag sets the text without opening the
                        // dropdown.
                        spinnerPayType.setText(s_pay_type, false);

                        progressBar.setVisibility(View.GONE);

                    });

                } catch (Exception e) {
                    runUI(() -> {
                        progressBar.setVisibility(View.GONE);
                        toast("Parse error!");
                    });
                }
            }
        });
    }

    /**
     * Callbacks can arrive after the fragment is detached; the isAdded check drops the work then,
     * because requireActivity would throw.
     */
    private void runUI(Runnable r) {
        if (isAdded()) requireActivity().runOnUiThread(r);
    }

    /**
     * Uses the same isAdded guard as runUI, because requireContext throws once the fragment is
     * detached.
     */
    private void toast(String msg) {
        if (isAdded()) Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
