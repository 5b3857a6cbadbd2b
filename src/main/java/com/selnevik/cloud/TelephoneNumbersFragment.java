/*
 * Shows four editable phone numbers (police, hospital, fire, family) filled from the fragment
 * arguments, and posts them as one JSON request when the action bar's Save text is tapped.
 * onCreateView inflates and binds the views, then initActionTitle takes over the host activity's
 * action bar and initRes fills the fields, so binding has to happen first. Each nonzero id read
 * from the arguments is sent back alongside its number. The contacts icon opens the system contact
 * picker, and onActivityResult copies the chosen contact's first number into the family field.
 */
package com.selnevik.cloud;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneNumbersFragment extends SelnevikBaseFragment {
    /**
     * Server ids of the four numbers, set by initRes; 0, which is also getInt's default for a
     * missing key, means no id is sent for that number.
     */
    int familyID;
    int fireAlarmID;
    int hospitalID;
    int policeID;
    Unbinder unbinder;
    @BindView(R.id.etPolicePhoneNumber)
    EditText etPolicePhoneNumber;
    @BindView(R.id.etHospitalPhoneNumber)
    EditText etHospitalPhoneNumber;
    @BindView(R.id.etFirePhoneNumber)
    EditText etFirePhoneNumber;
    @BindView(R.id.etFamilyPhoneNumber)
    EditText etFamilyPhoneNumber;
    @BindView(R.id.ivContacts)
    ImageView ivContacts;
    private View view;
    /**
     * Save label in the host activity's action bar rather than this fragment's layout; kept in a
     * field so onBack can hide it again.
     */
    private TextView action_right_right_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        view = inflater.inflate(R.layout.sc_telephone_number_fragment, null);
        // Fills the @BindView fields and wires ivContacts to onViewClicked; initRes below writes
        // to these fields.
        unbinder = ButterKnife.bind(this, view);
        initActionTitle();
        initRes();
        return view;
    }

    private void initRes() {
        // Without arguments the fields keep their layout text and every id stays 0, so Save sends
        // each number without an id.
        if (getArguments() != null) {
            String police = getArguments().getString("Police");
            String hospital = getArguments().getString("Hospital");
            String fireAlarm = getArguments().getString("FireAlarm");
            String family = getArguments().getString("Family");
            // The keys ending in Number carry the ids, while the plain keys carry the phone text.
            policeID = getArguments().getInt("PoliceNumber");
            hospitalID = getArguments().getInt("HospitalNumber");
            fireAlarmID = getArguments().getInt("FireAlarmNumber");
            familyID = getArguments().getInt("FamilyNumber");
            etPolicePhoneNumber.setText(police);
            etHospitalPhoneNumber.setText(hospital);
            etFirePhoneNumber.setText(fireAlarm);
            etFamilyPhoneNumber.setText(family);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Changes views that belong to the host activity, so the changes remain after this fragment
     * leaves; onBack hides the Save label again.
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionTitleName = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        actionTitleName.setText("Telephone Numbers");
        actionTitleName.setTextColor(getResources().getColor(R.color.white));
        actionTitleName.setVisibility(View.VISIBLE);

        RelativeLayout rlt = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        rlt.setBackgroundResource(R.color.h4_main_live_bg);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBack();
            }
        });

        action_right_right_text = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        action_right_right_text.setVisibility(View.VISIBLE);
        action_right_right_text.setText("Save");
        // The fragment itself is the listener, and onClick picks the Save action by view id.
        action_right_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_right_right_text:
                // The post is asynchronous, so the screen closes before any response arrives; only
                // a failure is reported to the user, through a toast.
                sendTelephoneUpdate();
                onBack();
                break;
            default:
                break;
        }
    }

    /**
     * Builds {token, user:{id}, data:[...]} where data holds one object per number at indexes 0 to
     * 3, in the order police, hospital, fire, family, each with a string type and the trimmed
     * field text. For example, with policeID 12 and the police field " 5551234 ", element 0 is
     * {"id":12,"type":"1","phone":"5551234"}, while an id of 0 would leave the id key out.
     */
    private void sendTelephoneUpdate() {
        String telephoneUpdateURL = SystemUtility.getSelnevikCloudTelephoneUpdateURL();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject userObject = new JSONObject();
        try {
            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            userObject.put("id", mApp.getMemoryCache().getCloud("id"));
            jsonObject.put("user", userObject);
            // i runs from 1 to 4; it is both the type value and, minus one, the array index.
            for (int i = 1; i < 5; i++) {
                JSONObject phoneObject = new JSONObject();
                switch (i) {
                    case 1:
                        // Zero stands for no id, so the key is omitted rather than sent as 0.
                        if (policeID != 0) {
                            phoneObject.put("id", policeID);
                        }
                        // Concatenating with an empty string sends the type as a JSON string, not
                        // a number.
                        phoneObject.put("type", "" + i);
                        phoneObject.put("phone", etPolicePhoneNumber.getText().toString().trim());
                        break;
                    case 2:
                        if (hospitalID != 0) {
                            phoneObject.put("id", hospitalID);
                        }
                        phoneObject.put("type", "" + i);
                        phoneObject.put("phone", etHospitalPhoneNumber.getText().toString().trim());
                        break;
                    case 3:
                        if (fireAlarmID != 0) {
                            phoneObject.put("id", fireAlarmID);
                        }
                        phoneObject.put("type", "" + i);
                        phoneObject.put("phone", etFirePhoneNumber.getText().toString().trim());
                        break;
                    case 4:
                        if (familyID != 0) {
                            phoneObject.put("id", familyID);
                        }
                        phoneObject.put("type", "" + i);
                        phoneObject.put("phone", etFamilyPhoneNumber.getText().toString().trim());
                        break;
                    default:
                        break;
                }
                jsonArray.put(i - 1, phoneObject);
            }
            jsonObject.put("data", jsonArray);

            // The request carries the session token, so only the phone data is logged
            Log.e("telephoneUpdateURL----Request", jsonArray.toString());

            // Every Java platform supports UTF-8, so the encoding branch below does not run in
            // practice.
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // Neither callback touches this fragment's views, so a response that arrives after the
            // screen has closed needs none of its bindings.
            client.post(MainApplication.mApp, telephoneUpdateURL, entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            // Decoded with the platform default charset.
                            String response = new String(bytes);
                            Log.e("telephoneUpdateURL----Response", response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.e("telephoneUpdateURL----Failure", "status " + statusCode);
                            ToastUtil.showToast("Failed to save telephone numbers");
                        }
                    });

        } catch (JSONException e) {
            // A JSON error is thrown before the post, so nothing is sent and no toast appears.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        action_right_right_text.setVisibility(View.GONE);
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the EditText fields are null, so nothing may read them once the view is
        // destroyed.
        unbinder.unbind();
    }


    @OnClick(R.id.ivContacts)
    public void onViewClicked() {
        ToastUtil.showToast("打开电话簿");
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        // Request code 0 is the value onActivityResult matches to handle the picked contact.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    // Index 1 holds the phone number; the name at index 0 is not used here.
                    etFamilyPhoneNumber.setText(contacts[1]);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Returns {display name, first phone number} for the contact at uri. The first query reads the
     * picked contact row for its name and _ID, and the second selects the Phone rows whose
     * CONTACT_ID equals that id and keeps only the first. An element stays null when nothing
     * matches, and the whole result is null only when the first query returns no cursor.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getActivity().getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // The phone cursor is closed before the outer cursor, whether or not it had a row.
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

}
