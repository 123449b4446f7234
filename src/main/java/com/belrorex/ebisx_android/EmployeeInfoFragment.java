/*
 * Shows one employee's personal details in an editable form, lets the user pick a photo and two
 * dates, posts the form to a server, and then reloads the saved record. onCreate reads the email,
 * employee id and user id from the arguments. onCreateView binds the views, sets both dates to
 * today, and fetches the stored record when the id is not empty. A confirmed save checks the
 * required fields, then sends either a multipart body holding a shrunk JPEG copy of the picked
 * photo or a plain form body; on success it adopts the id the server returns and reloads. Network
 * callbacks arrive off the main thread and pass all view work to runUI, which drops it once the
 * fragment is detached.
 */
package com.belrorex.ebisx_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EmployeeInfoFragment extends Fragment {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int PICK_IMAGE_REQUEST = 101;
    /**
     * Argument keys read in onCreate. ARG_EMP is also the key of the activity intent extra that
     * loadEmployeeDetails updates.
     */
    private static final String ARG_EMP = "emp_id";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_USERID = "userid";
    /**
     * empId starts from the arguments and is replaced by the server's unique_id after a save or a
     * load. An empty id means no record is fetched when the view is built.
     */
    private  String empId, email, userId;
    MaterialButton btnSave;
    boolean isLoggedIn;
    EditText txtMobile, txtPhone, txtAddress, txtLastName, txtMiddleName, txtFirstName, txtID, txtBDate, txtDateHired;
    /**
     * A single client serves both the save and load requests. Calls are enqueued, so their
     * callbacks run on the client's worker threads, not the UI thread.
     */
    OkHttpClient client = new OkHttpClient();
    ShapeableImageView imgItem;
    /**
     * Stays null until a picked image comes back; while it is set, saveEmployee takes the
     * multipart path. Nothing in this class clears it, so every later save sends the photo again.
     */
    private Uri selectedImageUri;
    ProgressBar progressBar;
    private ActivityResultLauncher<Intent> imagePickerLauncher;

    public EmployeeInfoFragment() {
        // Registered in the constructor because a result launcher must be registered before the
        // fragment reaches STARTED; openImagePicker only launches it later.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick or an empty result leaves the previous URI and preview as
                    // they were.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        selectedImageUri = result.getData().getData();
                        Glide.with(requireContext())
                                .load(selectedImageUri)
                                .placeholder(R.drawable.ic_placeholder)
                                .into(imgItem);
                    }
                }
        );
    }

    /**
     * Keeping the values in the arguments Bundle lets them survive fragment recreation, since
     * onCreate reads them back from there.
     */
    public static EmployeeInfoFragment newInstance(String email, String emp_id, String userid) {
        EmployeeInfoFragment fragment = new EmployeeInfoFragment();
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
        View v = inflater.inflate(R.layout.fragment_employee_info, container, false);
        btnSave = v.findViewById(R.id.btnSave);
        txtMobile = v.findViewById(R.id.txtMobile);
        txtPhone = v.findViewById(R.id.txtPhone);
        txtAddress = v.findViewById(R.id.txtAddress);
        txtLastName = v.findViewById(R.id.txtLastName);
        txtMiddleName = v.findViewById(R.id.txtMiddleName);
        txtFirstName = v.findViewById(R.id.txtFirstName);
        txtID = v.findViewById(R.id.txtID);
        txtBDate = v.findViewById(R.id.txtBDate);
        txtDateHired = v.findViewById(R.id.txtDateHired);
        imgItem = v.findViewById(R.id.imgItem);
        progressBar = v.findViewById(R.id.progressBar);

        // Both date fields default to today in yyyy-MM-dd form; loading a record overwrites them
        // with the stored values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        txtBDate.setText(sdf.format(new Date()));
        txtDateHired.setText(sdf.format(new Date()));

        TextInputLayout bdateLayout = v.findViewById(R.id.bdateLayout);
        bdateLayout.setEndIconOnClickListener(view -> {
            showBDatePicker();
        });
        TextInputLayout hdateLayout = v.findViewById(R.id.hdateLayout);
        hdateLayout.setEndIconOnClickListener(view -> {
            showHiredDatePicker();
        });

        // A non-empty id refers to an existing record, so its details are fetched; otherwise the
        // form starts blank, apart from the two dates.
        if (!empId.isEmpty()) {
            loadEmployeeDetails();
        }
        // saveEmployee runs only after the user presses Confirm in the dialog; Cancel just closes
        // it.
        btnSave.setOnClickListener(
                view -> new MaterialAlertDialogBuilder(requireContext())

                        .setTitle("Confirmation")
                        .setMessage("Save Employee?")
                        .setPositiveButton("Confirm", (dialog, which) -> {
                            // saveEmployee throws IOException only from copying the picked image.
                            // It is logged, and the user is told; nothing is sent.
                            try {
                                saveEmployee();
                            } catch (IOException e) {
                                Log.d("SAVE Employee", e.getMessage());
                                progressBar.setVisibility(View.GONE);
                                toast("Photo Failed! " + e.getMessage());
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        }).show()
        );

        imgItem.setOnClickListener(view -> {
            openImagePicker();
        });

        return v;
    }

    /**
     * Opens a picker set to today. On confirm it writes the chosen day to the birth date field as
     * yyyy-MM-dd.
     */
    private void showBDatePicker() {
        MaterialDatePicker<Long> datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setTitleText("Select Date")
                        .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                        .build();

        datePicker.addOnPositiveButtonClickListener(selection -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            txtBDate.setText(sdf.format(new Date(selection)));
        });
        // The picker is shown only while the fragment is attached, because
        // getParentFragmentManager needs an attached fragment.
        if (isAdded())
            datePicker.show(getParentFragmentManager(), "DATE_PICKER");
    }

    /**
     * Same as showBDatePicker, except the chosen day goes to the date-hired field; both pickers
     * use the tag "DATE_PICKER".
     */
    private void showHiredDatePicker() {
        MaterialDatePicker<Long> datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setTitleText("Select Date")
                        .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                        .build();

        datePicker.addOnPositiveButtonClickListener(selection -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            txtDateHired.setText(sdf.format(new Date(selection)));
        });
        if (isAdded())
            datePicker.show(getParentFragmentManager(), "DATE_PICKER");
    }

    /**
     * Asks for any image type; the result is delivered to the launcher registered in the
     * constructor.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    /**
     * Copies the picked content into the app cache under a name made of "IMG_" and a
     * second-resolution timestamp, so two picks in the same second share a file name. Any open or
     * read failure surfaces as IOException to saveEmployee's caller.
     */
    private File uriToFile(Uri uri) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String fileName = "IMG_" + timeStamp + ".jpg";

        Context context = requireContext();
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        File file = new File(context.getCacheDir(), fileName);

        FileOutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int read;

        // read returns -1 at end of stream. Only the bytes actually read are written, because the
        // last chunk is usually shorter than 1024.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();

        return file;
    }

    /**
     * Returns a JPEG copy downscaled by a power of two so both sides fit within 800 pixels, or the
     * original file if anything fails. It never throws.
     */
    private File compressImage(File originalFile) {
        try {
            // Decode image to check size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            int reqWidth = 800;
            int reqHeight = 800;

            int width = options.outWidth;
            int height = options.outHeight;

            int inSampleSize = 1;

            // The sample size doubles until both sides fit. For a 3000x2000 image, 1 gives 3000
            // and 2 gives 1500, both too wide, so it stops at 4, giving about 750x500. If the
            // bounds decode fails, the sizes are -1, the loop never runs, and the size stays 1.
            while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            Bitmap scaledBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            // A file that cannot be decoded is sent uncompressed.
            if (scaledBitmap == null) return originalFile;

            // Save compressed file
            File compressedFile = new File(
                    requireContext().getCacheDir(),
                    "compressed_" + System.currentTimeMillis() + ".jpg"
            );

            FileOutputStream fos = new FileOutputStream(compressedFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos); // 70% quality
            fos.flush();
            fos.close();

            return compressedFile;

        } catch (Exception e) {
            e.printStackTrace();
            return originalFile; // fallback if something fails
        }
    }

    /**
     * Mobile, phone, first name, ID and both dates are trimmed; address, middle name and last name
     * are sent exactly as typed.
     */
    private void saveEmployee() throws IOException {
        String s_mobile = txtMobile.getText().toString().trim();
        String s_phone = txtPhone.getText().toString().trim();
        String s_address = txtAddress.getText().toString();
        String s_lastname = txtLastName.getText().toString();
        String s_middlename = txtMiddleName.getText().toString();
        String s_firstname = txtFirstName.getText().toString().trim();
        String s_id_number = txtID.getText().toString().trim();
        String s_date_hired = txtDateHired.getText().toString().trim();
        String s_birthdate = txtBDate.getText().toString().trim();

        // Checks run in the order ID, first name, last name. The first one that fails shows a
        // toast, focuses its field and returns before the spinner appears or any request is built.
        if (s_id_number.isEmpty()) {
            toast("ID Required!");
            txtID.requestFocus();
            return;
        }
        if (s_firstname.isEmpty()) {
            toast("First Name Required!");
            txtFirstName.requestFocus();
            return;
        }
        if (s_lastname.isEmpty()) {
            toast("Last Name Required!");
            txtLastName.requestFocus();
            return;
        }

        // Shown before the request is built. The callbacks below hide it again on network failure,
        // an error status, a false "success", a parse error, or a saved result.
        progressBar.setVisibility(View.VISIBLE);
        // A picked photo means a multipart upload. Without one, the same text fields are sent as a
        // plain form with an empty photo value.
        if (selectedImageUri != null) {

            // Only uriToFile can throw here; compressImage falls back to the uncompressed copy
            // instead.
            File originalFile = uriToFile(selectedImageUri);
            File compressedFile = compressImage(originalFile);

            // The part's content is the file on disk, labelled image/jpeg.
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    compressedFile
            );

            // The photo part takes the compressed file's name as its filename. info_type is always
            // "personal" in both branches.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", compressedFile.getName(), fileBody)
                    .addFormDataPart("email", email)
                    .addFormDataPart("emp_id", empId)
                    .addFormDataPart("mobile", s_mobile)
                    .addFormDataPart("phone", s_phone)
                    .addFormDataPart("address", s_address)
                    .addFormDataPart("lastname", s_lastname)
                    .addFormDataPart("middlename", s_middlename)
                    .addFormDataPart("firstname", s_firstname)
                    .addFormDataPart("id_number", s_id_number)
                    .addFormDataPart("usernumber", userId)
                    .addFormDataPart("info_type", "personal")
                    .addFormDataPart("date_hired", s_date_hired)
                    .addFormDataPart("birthdate", s_birthdate)
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/android_saveemployee.php")
                    .post(requestBody)
                    .build();

            // enqueue returns at once, so the spinner stays visible until one of these callbacks
            // hides it.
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
                        // A non-2xx status closes the response to release its connection and is
                        // reported like a network failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            runUI(() -> {
                                progressBar.setVisibility(View.GONE);
                                toast("Network Failed!");
                            });
                            return;
                        }
                        // Reads the whole body as text; a read or JSON error falls to the catch
                        // below.
                        String result = response.body().string();

                        JSONObject res = new JSONObject(result);

                        // A missing success flag counts as false.
                        if (!res.optBoolean("success", false)) {
                            runUI(() -> {
                                progressBar.setVisibility(View.GONE);
                                toast("Insert Failed!");
                            });
                            return;
                        }

                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Employee Saved!");
                            // Adopts the server's id, or keeps the current one if none is
                            // returned, so a newly created employee becomes an existing one. The
                            // reload then refills the form from the stored record.
                            empId = res.optString("unique_id", empId);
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
        } else {

            // Same fields as the multipart branch, sent url-encoded. The callbacks below handle
            // the response the same way.
            RequestBody requestBody = new FormBody.Builder()
                    .add("photo", "")
                    .add("email", email)
                    .add("emp_id", empId)
                    .add("mobile", s_mobile)
                    .add("phone", s_phone)
                    .add("address", s_address)
                    .add("lastname", s_lastname)
                    .add("middlename", s_middlename)
                    .add("firstname", s_firstname)
                    .add("id_number", s_id_number)
                    .add("usernumber", userId)
                    .add("info_type", "personal")
                    .add("date_hired", s_date_hired)
                    .add("birthdate", s_birthdate)
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/android_saveemployee.php")
                    .post(requestBody)
                    .build();

            // Handles status, success flag, id adoption and errors exactly like the multipart
            // callback above.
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

                        if (!res.optBoolean("success", false)) {
                            runUI(() -> {
                                progressBar.setVisibility(View.GONE);
                                toast("Insert Failed!");
                            });
                            return;
                        }

                        runUI(() -> {
                            progressBar.setVisibility(View.GONE);
                            toast("Employee Saved!");
                            empId = res.optString("unique_id", empId);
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
    }

    /**
     * Posts the email and current employee id to the card endpoint, then fills the form and stores
     * the returned id. It is called on view creation for an existing id and again after each
     * successful save.
     */
    private void loadEmployeeDetails() {
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("emp_id", empId)
                .build();

        Request request = new Request.Builder()
                .url("https://portal.example/android_employeecard.php")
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
                    // Non-2xx responses are closed and reported as a network failure, as in
                    // saveEmployee.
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
                    // Logs the raw response body at error level before any fields are read.
                    Log.e("EMPLOYEE RESULT", result);


                    // A missing or false success flag ends here with only a toast; the form keeps
                    // what it showed.
                    if (!res.optBoolean("success", false)) {
                        runUI(() -> {
                            toast("Data not found!");
                        });
                        return;
                    }

                    // getJSONObject throws if "header" is absent, which ends in the "Parse error!"
                    // toast.
                    JSONObject header = res.getJSONObject("header");

                    // Each missing field defaults to an empty string, so it clears the matching
                    // form field instead of leaving old text.
                    String unique_id = header.optString("unique_id", "");
                    String s_mobile = header.optString("mobile", "");
                    String s_phone = header.optString("phone", "");
                    String s_address = header.optString("address", "");
                    String s_lastname = header.optString("lastname", "");
                    String s_middlename = header.optString("middlename", "");
                    String s_firstname = header.optString("firstname", "");
                    String s_id_number = header.optString("id_number", "");
                    String imagelocation = header.optString("image_location", "");
                    String s_birthdate = header.optString("birthdate", "");
                    String s_date_hired = header.optString("date_hired", "");

                    // The id change and all view updates are done together on the UI thread.
                    runUI(() -> {
                        empId = unique_id;
                        // Writing the id back into the arguments lets onCreate read it again if
                        // the fragment is recreated, so that version reloads this employee.
                        getArguments().putString(ARG_EMP, empId);
                        // The pay and deduction tabs read the card's emp_id extra when they save.
                        requireActivity().getIntent().putExtra(ARG_EMP, empId);
                        txtMobile.setText(s_mobile);
                        txtAddress.setText(s_address);
                        txtPhone.setText(s_phone);
                        txtLastName.setText(s_lastname);
                        txtID.setText(s_id_number);
                        txtBDate.setText(s_birthdate);
                        txtDateHired.setText(s_date_hired);
                        txtMiddleName.setText(s_middlename);
                        txtFirstName.setText(s_firstname);
                        // The photo URL is the server base followed by the stored relative
                        // image_location; the placeholder shows while it loads or if it fails.
                        Glide.with(requireContext())
                                .load("https://portal.example/" + imagelocation)
                                .placeholder(R.drawable.ic_placeholder)
                                .into(imgItem);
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
     * Network callbacks can arrive after the fragment is detached. The isAdded check drops their
     * UI work then, since requireActivity would throw.
     */
    private void runUI(Runnable r) {
        if (isAdded()) {
            requireActivity().runOnUiThread(r);
        }
    }

    /**
     * Same attachment guard as runUI, because requireContext would throw once the fragment is
     * detached.
     */
    private void toast(String msg) {
        if (isAdded()) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
