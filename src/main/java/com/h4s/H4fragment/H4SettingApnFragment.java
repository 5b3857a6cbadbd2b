/*
 * Collects three text values (an APN, a user name and a password) on a form and hands them to
 * sendSetApn from the base fragment. Each field has a ByteLimitWatcher, a label and a clear icon
 * whose visibility follows the field's text. Pressing Done on the keyboard moves focus from apn to
 * name to password, and on the last field it hides the keyboard. The fields start from the
 * fragment's arguments when there are any. The OK button trims the three values, sends them and
 * pops the back stack; the header back button and onBack only pop.
 */
package com.h4s.H4fragment;

import android.content.Context;
import android.os.Bundle;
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

import com.base.utils.Log;
import com.h4s.ByteLimitWatcher;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4SettingApnFragment extends SelnevikBaseFragment implements
        View.OnClickListener {

    private static final Log LOG = Log.getLog();

    private EditText apnEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    private TextView apnText;
    private TextView nameText;
    private TextView pwdText;
    private ImageView apnDelImage;
    private ImageView nameDelImage;
    private ImageView pwdDelImage;

    String apnApn = "";
    String apnName = "";
    String apnPwd = "";

    private Button okBtn;

    private ImageButton actionBack;

    private FragmentTransaction ft;
    private FragmentManager ftm;
    private View view;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionRightEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so this layout's root does not get layout params from the
        // container; the fragment manager attaches the returned view itself.
        view = inflater.inflate(
                R.layout.aw1_fragment_setting_apn,
                null);
        // initView reads the view field, so it must run after the inflate above; the header is set
        // up afterwards from the host activity's views.
        initView();
        initActionTitle();
        return view;
    }

    /**
     * The header widgets belong to the host activity and are looked up there, not in this
     * fragment's layout. The right image is hidden because this screen confirms with okBtn.
     * onClick has no branch for that id, so clicks on it do nothing here.
     */
    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(
                R.id.action_right_right_image);
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.GONE);
        actionRightEdit.setOnClickListener(this);
        TextView actionTitle = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setTextColor(getResources().getColor(
                R.color.color_FFFFFFFF));
        actionTitle.setText(R.string.h4_text_myhub_apn);

        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(
                R.color.color_FFFFFFFF));
        actionBack.setOnClickListener(this);
    }

    private void initView() {

        // ftm is kept for the popBackStack calls in onClick, sure and onBack.
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();

        okBtn = (Button) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        apnText = (TextView) view.findViewById(R.id.apn_text_apn);
        nameText = (TextView) view.findViewById(R.id.apn_text_name);
        pwdText = (TextView) view.findViewById(R.id.apn_text_pwd);
        apnEdit = (EditText) view.findViewById(R.id.apn_edit_apn);
        // Each ByteLimitWatcher is added before the visibility watcher on the same field. TextView
        // calls watchers in the order they were added, so it sees every change first.
        ByteLimitWatcher watcher = new ByteLimitWatcher(apnEdit);
        apnEdit.addTextChangedListener(watcher);
        // nameEdit is assigned further down in initView, but this listener can only fire after
        // initView has returned. Returning false leaves the IME action unconsumed, so the default
        // Done handling still runs.
        apnEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameEdit.setFocusable(true);
                    nameEdit.setFocusableInTouchMode(true);
                    nameEdit.requestFocus();

                }
                return false;
            }
        });

        nameEdit = (EditText) view.findViewById(R.id.apn_edit_name);
        ByteLimitWatcher watcher1 = new ByteLimitWatcher(nameEdit);
        nameEdit.addTextChangedListener(watcher1);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pwdEdit.setFocusable(true);
                    pwdEdit.setFocusableInTouchMode(true);
                    pwdEdit.requestFocus();

                }
                return false;
            }
        });

        pwdEdit = (EditText) view.findViewById(R.id.apn_edit_pwd);
        ByteLimitWatcher watcher2 = new ByteLimitWatcher(pwdEdit);
        pwdEdit.addTextChangedListener(watcher2);
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // On the last field, Done hides the keyboard through the fragment root's window
                // token instead of moving focus again.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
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

        // Losing focus only hides the clear icon; it does not return when focus comes back, only
        // on the next text change. The apn icon uses INVISIBLE and keeps its space, while the name
        // and password icons use GONE.
        apnEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    apnDelImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        apnEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Shows the floating label and clear icon while the field has text and is
                // focusable. For example, typing "a" shows both, and deleting back to an empty
                // field hides both.
                if ((apnEdit.getText().length() > 0) && apnEdit.isFocusable()) {
                    apnDelImage.setVisibility(View.VISIBLE);
                    apnText.setVisibility(View.VISIBLE);
                } else {
                    apnDelImage.setVisibility(View.INVISIBLE);
                    apnText.setVisibility(View.INVISIBLE);
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameDelImage.setVisibility(View.GONE);
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Same rule as the apn field, but the icon is set to GONE, so it collapses its
                // space when hidden.
                if ((nameEdit.getText().length() > 0) && nameEdit.isFocusable()) {
                    nameText.setVisibility(View.VISIBLE);
                    nameDelImage.setVisibility(View.VISIBLE);
                } else {
                    nameDelImage.setVisibility(View.GONE);
                    nameText.setVisibility(View.INVISIBLE);
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pwdDelImage.setVisibility(View.GONE);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Same rule again for the password field.
                if ((pwdEdit.getText().length() > 0) && pwdEdit.isFocusable()) {
                    pwdText.setVisibility(View.VISIBLE);
                    pwdDelImage.setVisibility(View.VISIBLE);
                } else {
                    pwdText.setVisibility(View.INVISIBLE);
                    pwdDelImage.setVisibility(View.GONE);
                }
            }
        });

        // The fields are filled only after all watchers are attached. The setText calls therefore
        // fire afterTextChanged, and labels and icons appear for prefilled values.
        if (getArguments() != null) {
            Bundle bundle = getArguments();

            apnEdit.setText((String) bundle.get("apnApn"));
            nameEdit.setText((String) bundle.get("apnName"));
            pwdEdit.setText((String) bundle.get("apnPwd"));
        }
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        // One listener serves the OK button, the header back button and the three clear icons, and
        // dispatches on the view id.
        int key = v.getId();
        if (key == R.id.action_menuAndback) {
            ftm.popBackStack();
        } else if (key == R.id.btn_ok) {
            sure();
        } else if (key == R.id.image_apn_delete) {
            // Clearing a field fires its afterTextChanged, which hides the label and clear icon
            // for that field.
            apnEdit.setText("");
        } else if (key == R.id.image_name_delete) {
            nameEdit.setText("");
        } else if (key == R.id.image_pwd_delete) {
            pwdEdit.setText("");
        }
    }
    
    /**
     * Values are trimmed, so "  apn " is sent as "apn". They are passed in the order apn, name,
     * password. The screen pops right after the call and does not wait for any reply.
     */
    private void sure() {
        sendSetApn(apnEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), pwdEdit.getText().toString().trim());
        ftm.popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pops this fragment and returns false to the base class's caller.
     */
    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return false;

    }

}
