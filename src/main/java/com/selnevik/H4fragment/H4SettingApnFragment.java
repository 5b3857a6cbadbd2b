/*
 * Shows an editable form for an APN entry with three text fields (APN, user name, password),
 * prefilled from the fragment arguments "apnApn", "apnName" and "apnPwd" when present.
 * onCreateView inflates the layout, then initView wires every field and initActionTitle restyles
 * the title bar owned by the hosting activity. As text changes, each field's label and clear icon
 * appear only while it holds text. Done on the keyboard moves focus from APN to name to password,
 * then hides the keyboard. The bottom OK button trims the three values, hands them to sendSetApn
 * and pops this fragment; the back arrow pops it without sending.
 */
package com.selnevik.H4fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

public class H4SettingApnFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private static final com.selnevik.utils.Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private EditText apnEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    String apnApn = "", apnName = "", apnPwd = "";
    private Button okBtn;
    private ImageView apnDelImage;
    private ImageView nameDelImage;
    private ImageView pwdDelImage;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack, actionRightEdit;
    private TextView apnText, nameText, pwdText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is stored in a field before initView runs, because initView and the
        // password field's keyboard handling look up children and the window token through it.
        view = inflater.inflate(R.layout.aw1_fragment_setting_apn, null);

        initView();
        initActionTitle();
        return view;
    }

    /**
     * The title bar views belong to the activity, not this layout, so they are reset here each
     * time this view is created; the right-hand confirm image is hidden, so saving goes through
     * the OK button inside the form.
     */
    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.GONE);
        actionRightEdit.setOnClickListener(this);

        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.h4_text_myhub_apn);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionBack.setOnClickListener(this);

    }


    private void initView() {
        // This is the activity's fragment manager, so popBackStack in onClick, sure and onBack
        // removes this fragment from the activity's back stack.
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();

        okBtn = (Button) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);

        apnText = (TextView) view.findViewById(R.id.apn_text_apn);
        nameText = (TextView) view.findViewById(R.id.apn_text_name);
        pwdText = (TextView) view.findViewById(R.id.apn_text_pwd);


        apnEdit = (EditText) view.findViewById(R.id.apn_edit_apn);
        // Each field gets its own ByteLimitWatcher instance, added before the visibility watcher
        // further down; text watchers run in the order they were added.
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(apnEdit);
        apnEdit.addTextChangedListener(byteLimitWatcher);
        // The listener refers to nameEdit, which is assigned only further down; this works because
        // the callback runs later, on user input, by which time initView has finished.
        apnEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the APN field moves focus to the name field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameEdit.setFocusable(true);
                    nameEdit.setFocusableInTouchMode(true);
                    nameEdit.requestFocus();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for Done still runs after the focus move.
                return false;
            }
        });

        nameEdit = (EditText) view.findViewById(R.id.apn_edit_name);
        ByteLimitWatcher byteLimitWatcher2 = new ByteLimitWatcher(nameEdit);
        nameEdit.addTextChangedListener(byteLimitWatcher2);

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same hand-off as the APN field: Done here moves focus on to the password field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pwdEdit.setFocusable(true);
                    pwdEdit.setFocusableInTouchMode(true);
                    pwdEdit.requestFocus();
                }
                return false;
            }
        });
        pwdEdit = (EditText) view.findViewById(R.id.apn_edit_pwd);
        ByteLimitWatcher byteLimitWatcher3 = new ByteLimitWatcher(pwdEdit);
        pwdEdit.addTextChangedListener(byteLimitWatcher3);
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The password field is last in the chain, so Done closes the soft keyboard
                // instead of moving focus.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        apnDelImage = (ImageView) view.findViewById(R.id.image_apn_delete);
        apnDelImage.setOnClickListener(this);
        nameDelImage = (ImageView) view.findViewById(R.id.image_name_delete);
        nameDelImage.setOnClickListener(this);
        pwdDelImage = (ImageView) view.findViewById(R.id.image_pwd_delete);
        pwdDelImage.setOnClickListener(this);
        // Losing focus hides the clear icon, but regaining focus does not show it again; it only
        // reappears when the text next changes.
        apnEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    apnDelImage.setVisibility(View.INVISIBLE);
                }
            }
        });


        apnEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editLength = s.length();
                // Label and clear icon follow the text: typing "a" makes both visible, and tapping
                // the clear icon sets "" which runs this watcher again and hides both. The label
                // uses INVISIBLE rather than GONE, so it keeps its layout space.
                if (apnEdit.getText().length() > 0 && apnEdit.isFocusable()) {
                    apnDelImage.setVisibility(View.VISIBLE);
                    apnText.setVisibility(View.VISIBLE);
                } else {
                    apnDelImage.setVisibility(View.INVISIBLE);
                    apnText.setVisibility(View.INVISIBLE);
                }
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // GONE, unlike the APN field's INVISIBLE, so this icon gives up its layout
                    // space while hidden.
                    nameDelImage.setVisibility(View.GONE);
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editLength = s.length();
                // Same rule as the APN field: label and clear icon show only while the field holds
                // text.
                if (nameEdit.getText().length() > 0 && nameEdit.isFocusable()) {
                    nameText.setVisibility(View.VISIBLE);
                    nameDelImage.setVisibility(View.VISIBLE);
                } else {
                    nameDelImage.setVisibility(View.GONE);
                    nameText.setVisibility(View.INVISIBLE);
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pwdDelImage.setVisibility(View.GONE);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editLength = s.length();
                if (pwdEdit.getText().length() > 0 && pwdEdit.isFocusable()) {
                    pwdText.setVisibility(View.VISIBLE);
                    pwdDelImage.setVisibility(View.VISIBLE);
                } else {
                    pwdText.setVisibility(View.INVISIBLE);
                    pwdDelImage.setVisibility(View.GONE);
                }
            }
        });
        // Prefill comes last so the text watchers above are already attached: a non-empty value
        // immediately shows that field's label and clear icon. Values are read by key and cast to
        // String.
        if (getArguments() != null) {
            Bundle args = getArguments();
            apnEdit.setText((String) args.get("apnApn"));
            nameEdit.setText((String) args.get("apnName"));
            pwdEdit.setText((String) args.get("apnPwd"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Each clear icon empties only its own field; the resulting text change hides that field's
        // label and icon through the watchers.
        switch (v.getId()) {
            case R.id.image_apn_delete:
                apnEdit.setText("");
                break;
            case R.id.image_name_delete:
                nameEdit.setText("");
                break;
            case R.id.image_pwd_delete:
                pwdEdit.setText("");
                break;
            case R.id.btn_ok:
                sure();
                break;
            case R.id.action_menuAndback:
                ftm.popBackStack();
                break;
        }
    }

    /**
     * All three values, the password included, are stripped of leading and trailing whitespace
     * before sending, so "  pass " is sent as "pass". The fragment is popped as soon as sendSetApn
     * returns.
     */
    private void sure() {
        String apn = apnEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        sendSetApn(apn, name, pwd);
        ftm.popBackStack();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        // Pops this fragment directly and returns false to the caller.
        ftm.popBackStack();
        return false;
    }
}
