/*
 * Fetches the support phone, email and website from the API and shows them as text that opens the
 * dialer, an email app or a browser when tapped. The three views stay hidden until a response with
 * the ACTION_COMPLETE status fills them, so the empty text cannot be tapped. With any other status
 * or a failed call, they stay hidden.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Codes;
import com.obvalin.model.contactus.ContactDetails;
import com.obvalin.model.contactus.ContactDetailsInfo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import retrofit2.Call;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCall, tvEmail, tvWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initViews();
        getContactDetails();
    }

    private void initViews() {
        findViewById(com.kwik.messenger.R.id.llBack).setOnClickListener(this);
        tvCall = findViewById(R.id.tvCall);
        tvEmail = findViewById(R.id.tvEmail);
        tvWeb = findViewById(R.id.tvWeb);

        tvCall.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvWeb.setOnClickListener(this);

        // Hidden until getContactDetails succeeds, which calls this again with true.
        setVisibilityOfViews(false);

    }


    @Override
    public void onClick(View v) {
        // Each handler reads the view's current text, so it acts on whatever the response filled
        // in.
        switch (v.getId()) {
            case com.kwik.messenger.R.id.llBack:
                performBackAction();
                break;

            case R.id.tvCall:
                Utils.openCallDialer(this, tvCall.getText().toString());
                break;

            case R.id.tvEmail:
                // Any exception from opening the email app is printed and the screen stays open.
                try {
                    Utils.openEmailApp(this, "", tvEmail.getText().toString(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvWeb:
                Utils.redirectUserToUrl(this, tvWeb.getText().toString());
                break;
        }
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void getContactDetails() {
        Call<CommonResponse> call = RestClient.getApiInterface(this).getContactDetails();
        // success receives the parsed CommonResponse and fills the views from it.
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Other status codes leave the views hidden.
                if (commonResponse.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                    ContactDetailsInfo contactDetailsInfo = commonResponse.toResponseModel(ContactDetailsInfo.class);
                    ContactDetails contactDetails = contactDetailsInfo.getContactDetails();
                    tvCall.setText(contactDetails.getKwikster_phone_no());
                    tvEmail.setText(contactDetails.getSupportEmail());
                    tvWeb.setText(contactDetails.getWebsite());

                    setVisibilityOfViews(true);

                }

            }

            @Override
            public void failure(APIError error) {
                // Do nothing
            }
        });

    }

    /**
     * The three views are always shown or hidden together.
     */
    private void setVisibilityOfViews(boolean isVisible) {
        tvCall.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvEmail.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvWeb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
