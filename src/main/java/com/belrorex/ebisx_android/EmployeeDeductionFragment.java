/*
 * Shows and edits one employee's deductions: withholding tax, four contribution amounts, ten
 * numbered deductions and an Automatic or Manual deduction type. Arguments carry the email,
 * employee id and user number; onCreate copies them into fields, and onCreateView binds the views,
 * loads stored values when the id is non-empty and wires the save button. Saving posts every field
 * as a form, and a successful reply triggers a reload, so after a save the form shows what the
 * server returned. Both requests run on OkHttp worker threads and pass UI work back through runUI,
 * which drops it once the fragment is detached.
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

public class EmployeeDeductionFragment extends Fragment {
    /**
     * Bundle keys for the arguments. ARG_EMP also names the activity intent extra read in
     * saveEmployee, so the argument and the extra share the key "emp_id".
     */
    private static final String ARG_EMAIL = "email";
    private static final String ARG_EMP = "emp_id";
    private static final String ARG_USERID ="userid";

    private String email;
    /**
     * Changes after creation: saveEmployee replaces it with the intent extra, and a successful
     * load replaces it with the server's unique_id.
     */
    private String empId;
    private String userId;

    /**
     * One client per fragment instance, shared by the load and save calls.
     */
    OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    EditText txtWTAX, txtHDMF, txtPHIC, txtSSSECC, txtSSSEE, txtDeduction1, txtDeduction2, txtDeduction3, txtDeduction4, txtDeduction5,txtDeduction6,txtDeduction7,txtDeduction8,txtDeduction9,txtDeduction10;
    ProgressBar progressBar;
    MaterialButton btnSave;
    MaterialAutoCompleteTextView spinnerDeductionType;

    public EmployeeDeductionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores all three values in the argument bundle, which the framework keeps when it recreates
     * the fragment through the empty constructor.
     */
    public static EmployeeDeductionFragment newInstance(String email, String emp_id, String userid) {
        EmployeeDeductionFragment fragment = new EmployeeDeductionFragment();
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
        // Without arguments the three fields stay null.
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);
            empId = getArguments().getString(ARG_EMP);
            userId = getArguments().getString(ARG_USERID);

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_employee_deduction, container, false);

        btnSave = v.findViewById(R.id.btnSave);
        spinnerDeductionType = v.findViewById(R.id.spinnerDeductionType);
        txtWTAX = v.findViewById(R.id.txtWTAX);
        txtHDMF = v.findViewById(R.id.txtHDMF);
        txtPHIC = v.findViewById(R.id.txtPHIC);
        txtSSSECC = v.findViewById(R.id.txtSSSECC);
        txtSSSEE = v.findViewById(R.id.txtSSSEE);
        txtDeduction1 = v.findViewById(R.id.txtDeduction1);
        txtDeduction2 = v.findViewById(R.id.txtDeduction2);
        txtDeduction3 = v.findViewById(R.id.txtDeduction3);
        txtDeduction4 = v.findViewById(R.id.txtDeduction4);
        txtDeduction5 = v.findViewById(R.id.txtDeduction5);
        txtDeduction6 = v.findViewById(R.id.txtDeduction6);
        txtDeduction7 = v.findViewById(R.id.txtDeduction7);
        txtDeduction8 = v.findViewById(R.id.txtDeduction8);
        txtDeduction9 = v.findViewById(R.id.txtDeduction9);
        txtDeduction10 = v.findViewById(R.id.txtDeduction10);
        progressBar = v.findViewById(R.id.progressBar);

        // empId must be non-null here. An empty id, as for an employee not yet saved, skips the
        // load and leaves the fields blank.
        if (!empId.isEmpty()) loadEmployeeDetails();

        // Nothing is sent until the dialog is confirmed. saveEmployee runs on the main thread but
        // only builds and enqueues the request. An IOException from it is logged and rethrown
        // unchecked.
        btnSave.setOnClickListener(view -> {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Confirmation")
                    .setMessage("Save Employee Deductions?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        try {
                            saveEmployee();
                        } catch (IOException e) {
                            Log.d("SAVE Employee Deductions", e.getMessage());
                            throw new RuntimeException(e);
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });

        // The two values the dropdown offers. The chosen text is posted verbatim as
        // deduction_type.
        String[] deduction_types = { "Automatic", "Manual" };
        ArrayAdapter<String> deductiontypesadapter =
                new ArrayAdapter<>(requireContext(),
                        com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                        deduction_types);
        spinnerDeductionType.setAdapter(deductiontypesadapter);

        // A click opens the full list, so the field behaves like a spinner instead of waiting for
        // typed text.
        spinnerDeductionType.setOnClickListener(view -> spinnerDeductionType.showDropDown());

        return v;
    }

    /**
     * Blank fields are set to "0" on screen before they are read, so each amount posts a number;
     * an empty WTAX field shows 0 and sends wtax=0. Only exact empty text is replaced: a field
     * holding just spaces keeps them and then trims to "" below.
     */
    private void saveEmployee() throws IOException {

        if (txtWTAX.getText().toString().equals("")) txtWTAX.setText("0");
        if (txtHDMF.getText().toString().equals("")) txtHDMF.setText("0");
        if (txtPHIC.getText().toString().equals("")) txtPHIC.setText("0");
        if (txtSSSECC.getText().toString().equals("")) txtSSSECC.setText("0");
        if (txtSSSEE.getText().toString().equals("")) txtSSSEE.setText("0");
        if (txtDeduction1.getText().toString().equals("")) txtDeduction1.setText("0");
        if (txtDeduction2.getText().toString().equals("")) txtDeduction2.setText("0");
        if (txtDeduction3.getText().toString().equals("")) txtDeduction3.setText("0");
        if (txtDeduction4.getText().toString().equals("")) txtDeduction4.setText("0");
        if (txtDeduction5.getText().toString().equals("")) txtDeduction5.setText("0");
        if (txtDeduction6.getText().toString().equals("")) txtDeduction6.setText("0");
        if (txtDeduction7.getText().toString().equals("")) txtDeduction7.setText("0");
        if (txtDeduction8.getText().toString().equals("")) txtDeduction8.setText("0");
        if (txtDeduction9.getText().toString().equals("")) txtDeduction9.setText("0");
        if (txtDeduction10.getText().toString().equals("")) txtDeduction10.setText("0");

        // The deduction type gets no default, so an unselected type is posted as an empty string.
        String s_deduction_type = spinnerDeductionType.getText().toString().trim();
        String s_wtax = txtWTAX.getText().toString().trim();
        String s_sss_ee = txtSSSEE.getText().toString().trim();
        String s_sss_ecc = txtSSSECC.getText().toString().trim();
        String s_phic_ee = txtPHIC.getText().toString().trim();
        String s_hdmf_ee = txtHDMF.getText().toString().trim();
        String s_deduction1 = txtDeduction1.getText().toString().trim();
        String s_deduction2 = txtDeduction2.getText().toString().trim();
        String s_deduction3 = txtDeduction3.getText().toString().trim();
        String s_deduction4 = txtDeduction4.getText().toString().trim();
        String s_deduction5 = txtDeduction5.getText().toString().trim();
        String s_deduction6 = txtDeduction6.getText().toString().trim();
        String s_deduction7 = txtDeduction7.getText().toString().trim();
        String s_deduction8 = txtDeduction8.getText().toString().trim();
        String s_deduction9 = txtDeduction9.getText().toString().trim();
        String s_deduction10 = txtDeduction10.getText().toString().trim();

        // A tab made before a new employee's info save still holds ""; the info tab has put the
        // saved id into the card's emp_id extra.
        empId = requireActivity().getIntent().getStringExtra(ARG_EMP);
        // Every branch of the callback below hides the bar again, provided the fragment is still
        // added.
        progressBar.setVisibility(View.VISIBLE);
        // Each value must be non-null, because OkHttp's FormBody.Builder rejects null. That means
        // the emp_id intent extra must be present on the host activity. photo is always posted
        // empty, info_type is fixed to deduction, and usernumber carries the userid argument.
        RequestBody requestBody = new FormBody.Builder()
                .add("photo", "")
                .add("email", email)
                .add("emp_id", empId)
                .add("deduction_type", s_deduction_type)
                .add("wtax", s_wtax)
                .add("sss_ee", s_sss_ee)
                .add("sss_ecc", s_sss_ecc)
                .add("phic_ee", s_phic_ee)
                .add("hdmf_ee", s_hdmf_ee)
                .add("deduction1", s_deduction1)
                .add("deduction2", s_deduction2)
                .add("deduction3", s_deduction3)
                .add("deduction4", s_deduction4)
                .add("deduction5", s_deduction5)
                .add("deduction6", s_deduction6)
                .add("deduction7", s_deduction7)
                .add("deduction8", s_deduction8)
                .add("deduction9", s_deduction9)
                .add("deduction10", s_deduction10)
                .add("usernumber", userId)
                .add("info_type", "deduction")
                .build();

        // enqueue returns at once. The callback runs on an OkHttp worker thread, which is why
        // every view change goes through runUI.
        Request request = new Request.Builder()
                .url("https://payroll.example/android_saveemployee.php")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                runUI(() -> {
                    progressBar.setVisibility(View.GONE);
                    toast("Network Failed!");
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status closes the response without reading the body, which
                    // releases the connection.
                    if (!response.isSuccessful()) {
                        response.close();
                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Network Failed!");
                        });
                        return;
                    }

                    // A body that is not valid JSON throws here and reaches the catch, which
                    // reports it the same way as a rejected insert.
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);
                    // A reply without a success key counts as a failure.
                    if (!res.optBoolean("success", false)) {
                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Insert Failed!");
                        });
                        return;
                    }

                    // After a successful save the record is reloaded, so the fields and empId are
                    // refreshed with the server's values.
                    runUI(() -> {
                        progressBar.setVisibility(View.GONE);
                        toast("Employee Deductions Saved!");
                        loadEmployeeDetails();
                    });
                } catch (Exception e) {
                    runUI(() -> {
                        progressBar.setVisibility(View.GONE);
                        toast("Insert Failed!");
                    });
                }
            }
        });
    }

    /**
     * Posts the email and the current empId to the card endpoint and fills the form from the
     * header object it returns. It is called from onCreateView when the id is non-empty and again
     * after each successful save.
     */
    private void loadEmployeeDetails() {
        progressBar.setVisibility(View.VISIBLE);
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("emp_id", empId)
                .build();

        Request request = new Request.Builder()
                .url("https://payroll.example/android_employeecard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                runUI(() -> {
                    progressBar.setVisibility(View.GONE);
                    toast("Network Failed!");
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Same handling as in saveEmployee: close the unread response and report a
                    // network failure.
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
                    // Logs the whole raw reply at error level before success is checked.
                    Log.e("EMPLOYEE RESULT", result);
                    if (!res.optBoolean("success", false)) {
                        runUI(() -> toast("Data not found!"));
                        return;
                    }

                    // getJSONObject throws when header is absent, which ends in the Parse error
                    // toast. The optString defaults are "0" for amounts and "" for the type and
                    // unique_id.
                    JSONObject header = res.getJSONObject("header");
                    String s_unique = header.optString("unique_id", "");
                    String s_deduction_type = header.optString("deduction_type", "");
                    String s_wtax = header.optString("wtax", "0");
                    String s_sss_ee = header.optString("sss_ee", "0");
                    String s_sss_ecc = header.optString("sss_ecc", "0");
                    String s_phic_ee = header.optString("phic_ee", "0");
                    String s_hdmf_ee = header.optString("hdmf_ee", "0");
                    String s_deduction1 = header.optString("deduction1", "0");
                    String s_deduction2 = header.optString("deduction2", "0");
                    String s_deduction3 = header.optString("deduction3", "0");
                    String s_deduction4 = header.optString("deduction4", "0");
                    String s_deduction5 = header.optString("deduction5", "0");
                    String s_deduction6 = header.optString("deduction6", "0");
                    String s_deduction7 = header.optString("deduction7", "0");
                    String s_deduction8 = header.optString("deduction8", "0");
                    String s_deduction9 = header.optString("deduction9", "0");
                    String s_deduction10 = header.optString("deduction10", "0");

                    // empId and every view change happen together on the main thread. The id is
                    // written back into the arguments so a recreated fragment loads by the
                    // server's id. If unique_id is missing, empId becomes "" and a later
                    // onCreateView skips the load.
                    runUI(() -> {
                        empId = s_unique;
                        getArguments().putString(ARG_EMP, empId);

                        txtWTAX.setText(s_wtax);
                        txtHDMF.setText(s_hdmf_ee);
                        txtPHIC.setText(s_phic_ee);
                        txtSSSECC.setText(s_sss_ecc);
                        txtSSSEE.setText(s_sss_ee);
                        txtDeduction1.setText(s_deduction1);
                        txtDeduction2.setText(s_deduction2);
                        txtDeduction3.setText(s_deduction3);
                        txtDeduction4.setText(s_deduction4);
                        txtDeduction5.setText(s_deduction5);
                        txtDeduction6.setText(s_deduction6);
                        txtDeduction7.setText(s_deduction7);
                        txtDeduction8.setText(s_deduction8);
                        txtDeduction9.setText(s_deduction9);
                        txtDeduction10.setText(s_deduction10);
                        // Passing false sets the text without filtering, so the dropdown does not
                        // pop open while the value is restored.
                        spinnerDeductionType.setText(s_deduction_type, false);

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
     * Callbacks can arrive after the fragment has left its activity, and requireActivity throws
     * then, so the work is skipped instead.
     */
    private void runUI(Runnable r) {
        if (isAdded()) {
            requireActivity().runOnUiThread(r);
        }
    }

    /**
     * Guarded the same way because requireContext also throws once detached. It is called only
     * from inside runUI lambdas, so the toast is shown on the main thread.
     */
    private void toast(String msg) {
        if (isAdded()) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
