/*
 * Edit form for the five award text fields of a resume. onViewCreated loads the award passed in
 * the activity intent under "editedItem" and fills the fields. Confirming posts all five values to
 * the resume update endpoint, and only a "success" status copies them back into the award and the
 * shared resume. Going back compares the fields with the award to decide whether to ask before
 * discarding.
 */
package com.taldatix.shixi.fragment.resume2;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.AwardItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BaseFormFragment;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ResumeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardEditFragment extends BaseFormFragment implements View.OnClickListener {

    /**
     * Starts null and is set in onViewCreated, so every method that reads it must run after that.
     */
    private AwardItem award;
    private EditText worldPrizeEdit;
    private EditText countryPrizeEdit;
    private EditText provincePrizeEdit;
    private EditText schoolPrizeEdit;
    private EditText otherPrizeEdit;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        worldPrizeEdit = (EditText) rootView.findViewById(R.id.et_description_world);
        countryPrizeEdit = (EditText) rootView.findViewById(R.id.et_description_country);
        provincePrizeEdit = (EditText) rootView.findViewById(R.id.et_description_province);
        schoolPrizeEdit = (EditText) rootView.findViewById(R.id.et_description_school);
        otherPrizeEdit = (EditText) rootView.findViewById(R.id.et_description_other);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Precondition: the launching intent must carry an award under this key, or award stays
        // null and the field fills below fail.
        award = getActivity().getIntent().getParcelableExtra("editedItem");
        setTitle("\u8363\u8a89\u4e0e\u5956\u52b1");

        worldPrizeEdit.setText(award.getWorldPrize());
        countryPrizeEdit.setText(award.getNationalPrize());
        provincePrizeEdit.setText(award.getProvincePrize());
        schoolPrizeEdit.setText(award.getCollegePrize());
        otherPrizeEdit.setText(award.getOtherPrize());
    }

    @Override
    public void onBack() {
        // The discard-prompt flag is set from the current field values before the base class
        // handles the back step.
        updateSaveState();
        super.onBack();
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        showConfirmDialog();
    }


    private void showConfirmDialog() {
        // Builds the update URL from the current user's auth value and the "award" section name;
        // the URL is signed only when the request is created below.
        ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "award");
        JSONObject json = new JSONObject();

        // The field values are read before sending; the award is updated only when the server answers success.
        final String worldPrize = worldPrizeEdit.getText().toString();
        final String nationalPrize = countryPrizeEdit.getText().toString();
        final String provincePrize = provincePrizeEdit.getText().toString();
        final String collegePrize = schoolPrizeEdit.getText().toString();
        final String otherPrize = otherPrizeEdit.getText().toString();

        // If put throws, the exception is only printed and the request still goes out with
        // whatever fields were added before the failure.
        try {
            json.put("resume_id", ResumeManager.getInstance().getResumeCount());
            json.put("world_prize", worldPrize);
            json.put("national_prize", nationalPrize);
            json.put("province_prize", provincePrize);
            json.put("college_prize", collegePrize);
            json.put("other_prize", otherPrize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading indicator is hidden in both the response and error listeners, so each
        // outcome clears it once.
        showLoading();
        AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                try {
                    // Any other status shows the server's "message"; a missing "status" or
                    // "message" key lands in the JSONException branch instead.
                    if (response.getString("status").equals("success")) {
                        award.setWorldPrize(worldPrize);
                        award.setNationalPrize(nationalPrize);
                        award.setProvincePrize(provincePrize);
                        award.setCollegePrize(collegePrize);
                        award.setOtherPrize(otherPrize);
                        // The edited award replaces the one held by the shared resume, so later
                        // reads of ResumeManager's resume get the new values.
                        ResumeManager.getInstance().getResume().award = award;
                        // The award now matches the fields, so a later updateSaveState on back
                        // also yields false and no discard prompt appears.
                        setDiscardPrompt(false);
                        Toast.makeText(getActivity(), "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38",
						Toast.LENGTH_SHORT)
						.show();
            }
        });
        // The request is queued and runs asynchronously; this method returns before either
        // listener fires.
        RequestManager.getInstance().addRequest(request);
    }

    private void updateSaveState() {
        // modified is true when any field differs from the award; e.g. changing only the school
        // field makes one textEquals false, the conjunction false, and modified true.
        boolean modified = !(textEquals(worldPrizeEdit, award.getWorldPrize())
                && textEquals(countryPrizeEdit, award.getNationalPrize())
                && textEquals(provincePrizeEdit, award.getProvincePrize())
                && textEquals(schoolPrizeEdit, award.getCollegePrize()) && textEquals(otherPrizeEdit,
                award.getOtherPrize()));
        if (!modified) {
            setDiscardPrompt(false);
        } else {
            setDiscardPrompt(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_fragment_award;
    }
}
