/*
 * Shows a screen for editing up to five phone numbers. onCreateView opens a waiting dialog with a
 * ten-second timeout, inflates the layout, binds the number fields and the host activity's
 * toolbar, then calls sendGetPhoneNum. Each field swaps its edit icon for a delete icon while
 * focused, and the delete icon clears that field. The confirm button runs sure(), which packs the
 * fields into a JSON array keyed by slot "1" to "5", passes it to sendSetPhoneNum and leaves the
 * screen. The static thread and the build dialog are shared state: showBuild sets them, and
 * closeDialog and onDestroyView cancel them.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.Log;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the class is its own OnClickListener, one onClick method handles the toolbar buttons and
 * the delete icons by checking the clicked view's id.
 */
public class H4SettingPhoneFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * These three fields are read only by the image_edit and image_delete branches of onClick.
     */
    private ImageView mEditImage;
    private ImageView mDeleteImage;
    private EditText mHubNameEdit;
    private RelativeLayout mNameRl;
    private RelativeLayout mTitlt_rl;
    /**
     * Slot order 1 to 5 here is the same order used for GsmPhoneNumberId in sure() and for phoneId
     * in initExitText.
     */
    private EditText phone_number_1;
    private EditText phone_number_2;
    private EditText phone_number_3;
    private EditText phone_number_4;
    private EditText phone_number_5;
    /**
     * While its field has no focus, each edit icon is visible and its matching delete icon is
     * gone.
     */
    private ImageView number_edit_1;
    private ImageView number_edit_2;
    private ImageView number_edit_3;
    private ImageView number_edit_4;
    private ImageView number_edit_5;
    /**
     * Each delete icon is visible only while its field has focus, and clicking it empties that
     * field.
     */
    private ImageView number_delete_1;
    private ImageView number_delete_2;
    private ImageView number_delete_3;
    private ImageView number_delete_4;
    private ImageView number_delete_5;
    private View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Confirm button from the activity toolbar; clicking it runs sure().
     */
    private ImageButton actionRightEdit;
    private Dialog build;

    /**
     * The field is static, so one timeout task is shared by every instance. onDestroyView cancels
     * it and sets it back to null.
     */
    public static AsyncTask<Void, Void, Void> thread;
    private FragmentManager fm;
    private ImageView actionBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog opens before the layout is inflated, so the waiting state covers the whole
        // load.
        showBuild(R.string.aw1s_text_waiting);
        fm = getActivity().getSupportFragmentManager();
        // Because the root is null, the layout parameters declared on the layout's root element
        // are ignored.
        view = inflater.inflate(R.layout.aw1_fragment_setting_phone, null);
        // initView runs before sendGetPhoneNum, so any code that writes into the number fields
        // finds them already bound.
        initView();
        initActionTitle();
        sendGetPhoneNum();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed and the shared task cancelled before the view goes away. Otherwise
        // a sleep that is still running would finish and touch a dialog that belongs to a
        // destroyed view.
        closeDialog();
        if (thread != null) {
            // cancel(true) interrupts the sleep. AsyncTask then skips onPostExecute for a
            // cancelled task.
            thread.cancel(true);
            thread = null;
        }
        super.onDestroyView();
    }

    private void initActionTitle() {
        // These views are looked up in the hosting activity, not in this fragment's view, so the
        // activity layout must contain these ids.
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        title.setText(getString(R.string.h4_set_phonenumber));
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        // The tint and the image are set each time the screen opens, because the toolbar is shared
        // with other screens.
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }


    private void initView() {
        phone_number_1 = (EditText) view.findViewById(R.id.edit_phone_number_1);
        phone_number_2 = (EditText) view.findViewById(R.id.edit_phone_number_2);
        phone_number_3 = (EditText) view.findViewById(R.id.edit_phone_number_3);
        phone_number_4 = (EditText) view.findViewById(R.id.edit_phone_number_4);
        phone_number_5 = (EditText) view.findViewById(R.id.edit_phone_number_5);

        number_delete_1 = (ImageView) view.findViewById(R.id.number_delete_1);
        number_delete_2 = (ImageView) view.findViewById(R.id.number_delete_2);
        number_delete_3 = (ImageView) view.findViewById(R.id.number_delete_3);
        number_delete_4 = (ImageView) view.findViewById(R.id.number_delete_4);
        number_delete_5 = (ImageView) view.findViewById(R.id.number_delete_5);

        number_edit_1 = (ImageView) view.findViewById(R.id.number_edit_1);
        number_edit_2 = (ImageView) view.findViewById(R.id.number_edit_2);
        number_edit_3 = (ImageView) view.findViewById(R.id.number_edit_3);
        number_edit_4 = (ImageView) view.findViewById(R.id.number_edit_4);
        number_edit_5 = (ImageView) view.findViewById(R.id.number_edit_5);


        number_delete_1.setOnClickListener(this);
        number_delete_2.setOnClickListener(this);
        number_delete_3.setOnClickListener(this);
        number_delete_4.setOnClickListener(this);
        number_delete_5.setOnClickListener(this);


        // The same focus toggle is repeated for slots 2 to 5. Each listener touches only its own
        // pair of icons.
        phone_number_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    number_edit_1.setVisibility(View.GONE);
                    number_delete_1.setVisibility(View.VISIBLE);
                } else {
                    number_edit_1.setVisibility(View.VISIBLE);
                    number_delete_1.setVisibility(View.GONE);
                }
            }
        });

        phone_number_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    number_edit_2.setVisibility(View.GONE);
                    number_delete_2.setVisibility(View.VISIBLE);
                } else {
                    number_edit_2.setVisibility(View.VISIBLE);
                    number_delete_2.setVisibility(View.GONE);
                }
            }
        });
        phone_number_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    number_edit_3.setVisibility(View.GONE);
                    number_delete_3.setVisibility(View.VISIBLE);
                } else {
                    number_edit_3.setVisibility(View.VISIBLE);
                    number_delete_3.setVisibility(View.GONE);
                }
            }
        });

        phone_number_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    number_edit_4.setVisibility(View.GONE);
                    number_delete_4.setVisibility(View.VISIBLE);
                } else {
                    number_edit_4.setVisibility(View.VISIBLE);
                    number_delete_4.setVisibility(View.GONE);
                }
            }
        });
        phone_number_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    number_edit_5.setVisibility(View.GONE);
                    number_delete_5.setVisibility(View.VISIBLE);
                } else {
                    number_edit_5.setVisibility(View.VISIBLE);
                    number_delete_5.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public boolean onBack() {
        // The back stack is popped here, and the base class's onBack result is what gets returned.
        fm.popBackStack();
        return super.onBack();
    }

    /**
     * Builds one JSON object per slot and sends the array. The loop stops at the first
     * JSONException, so only the objects already added are sent.
     */
    public boolean sure() {
        JSONArray numberArray = new JSONArray();
        EditText tempEdit;
        EditText[] EditList = {phone_number_1, phone_number_2, phone_number_3, phone_number_4, phone_number_5};
        // i runs from 1 to 5 and is used both as the 1-based id and, through i - 1, as the array
        // index. For example, if field 3 holds " 555 ", this adds
        // {"GsmPhoneNumberId":"3","GsmPhoneNumber":"555"}.
        for (int i = 1; i < 6; i++) {
            try {
                tempEdit = EditList[i - 1];
                if (tempEdit.getText() != null || !tempEdit.equals("")) {
                    JSONObject head = new JSONObject();
                    head.put("GsmPhoneNumberId", "" + i);
                    head.put("GsmPhoneNumber", tempEdit.getText().toString().trim());
                    numberArray.put(head);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        // The screen is popped straight after sending, without waiting for any reply.
        sendSetPhoneNum(numberArray);
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View view) {
        // onClick branches on the id of the clicked view. Ids with no matching branch do nothing.
        int id = view.getId();
        if (id == R.id.action_menuAndback) {
            // The keyboard is hidden before leaving the screen so it does not stay open over the
            // previous fragment.
            hideSoftkey(view);
            fm.popBackStack();
        } else if (id == R.id.action_right_right_image) {
            hideSoftkey(view);
            sure();
        } else if (id == R.id.image_edit) {
            mHubNameEdit.setEnabled(true);
            mHubNameEdit.requestFocus();
            EditText editContent = (EditText) mHubNameEdit;
            mHubNameEdit.setSelection(editContent.getText().length());
            mEditImage .setVisibility(View.GONE);
            mDeleteImage.setVisibility(View.VISIBLE);
        } else if (id == R.id.image_delete) {
            mHubNameEdit.setText("");
        } else if (id == R.id.number_delete_1) {
            phone_number_1.setText("");
        } else if (id == R.id.number_delete_2) {
            phone_number_2.setText("");
        } else if (id == R.id.number_delete_3) {
            phone_number_3.setText("");
        } else if (id == R.id.number_delete_4) {
            phone_number_4.setText("");
        } else if (id == R.id.number_delete_5) {
            phone_number_5.setText("");
        }

    }


    /**
     * Maps a slot id "1" to "5" onto index 0 to 4, then writes telenumber into that field. For
     * example, ("4", "123") gives inputId 3 and sets phone_number_4. Any other id gives -1, which
     * matches no case, so no field changes.
     */
    private void initExitText(String phoneId, String telenumber) {
        int inputId;
        switch (phoneId) {
            case "1":
                inputId = 0;
                break;
            case "2":
                inputId = 1;
                break;
            case "3":
                inputId = 2;
                break;
            case "4":
                inputId = 3;
                break;
            case "5":
                inputId = 4;
                break;
            default:
                inputId = -1;
        }
        switch (inputId) {
            case 0:
                phone_number_1.setText(telenumber);
                break;
            case 1:
                phone_number_2.setText(telenumber);
                break;
            case 2:
                phone_number_3.setText(telenumber);
                break;
            case 3:
                phone_number_4.setText(telenumber);
                break;
            case 4:
                phone_number_5.setText(telenumber);
                break;
        }

    }

    /**
     * Starts a background task that sleeps ten seconds and then closes the dialog if it is still
     * showing. After that, builds and shows the full-screen progress dialog.
     */
    private void showBuild(int message) {

        // The task is started before build is assigned. This works because onPostExecute runs on
        // the main thread, and it cannot run until this method, which is also on the main thread,
        // has finished.
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A cancel(true) call interrupts the sleep. The exception is caught here and
                    // the method returns early.
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (build.isShowing()) {
                    if (build.isShowing()) {
                        build.dismiss();
                        if (thread != null) {
                            thread.cancel(true);
                        }
                    }
                }
            }

        };

        thread.execute();

        // The dialog is shown before the window's layout and content are set. The window is sized
        // to fill the screen.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        // Touching outside the dialog does not close it. The cancel button and the timeout task
        // both close it.
        build.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) build.findViewById(R.id.login_wifi_others);
        tv.setText(message);
        ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        TextView log_wifi = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
        log_wifi.setVisibility(View.GONE);
        Button cancle = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // The cancel button calls closeDialog, which also stops the timeout task.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();

            }
        });
    }

    /**
     * Closes the dialog and cancels the timeout task only if a dialog exists and is showing; in
     * any other case it does nothing. The null check lets it be called safely before showBuild has
     * ever run.
     */
    private void closeDialog() {

        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }
        }
    }


    /**
     * 关闭软件盘
     *
     * @param view
     */
    private void hideSoftkey(View view) {
        // The window token comes from the clicked view, which belongs to the same window as the
        // focused field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
