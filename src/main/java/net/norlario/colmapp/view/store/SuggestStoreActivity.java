/*
 * Collects a suggested store's name, address, phone and email, and sends it through the presenter
 * after local checks plus a server check of the phone's area code. onCreate sets up the layout and
 * presenter, reads the fromSearch flag and wires the buttons. A click on the submit button runs
 * every field check before deciding whether to stop, then builds the request and, if online,
 * passes it to checkPhone. checkPhone fetches an area-code pattern and tests the first three
 * digits; only on a match does it run the callback that closes the dialog and calls
 * presenter.suggestStore. The click handler creates the progress dialog, and whichever checkPhone
 * outcome ends the flow closes it.
 */
package net.norlario.colmapp.view.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.SuggestStoreRequest;
import net.norlario.colmapp.model.parsers.JsonResponseParser;
import net.norlario.colmapp.model.services.rest.Callable;
import net.norlario.colmapp.presenter.SuggestPresenter;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.services.HttpMethod;

public class SuggestStoreActivity extends ColmappActivity<SuggestPresenter> {

    @BindView(R.id.back_button)
    public ImageView closeButton;
    @BindView(R.id.nameEditText)
    public EditText nameEditText;
    @BindView(R.id.addressEditText)
    public EditText addressEditText;
    @BindView(R.id.phoneEditText)
    public EditText phoneEditText;
    @BindView(R.id.emailEditText)
    public EditText emailEditText;
    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.suggestStoreButton)
    public Button suggestStoreButton;

    public static final int SUGGEST_STORE_REQUEST = 1005;

    public Boolean fromSearch = true;

    private EventSession eventSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suggest_modal);

        // presenter is an inherited field; it is assigned before setupPresenter is called and is
        // later used to send the suggestion.
        presenter = new SuggestPresenter();
        setupPresenter();
        toolbarTitle.setText(R.string.suggest_store_modal_title);

        Intent intent = getIntent();

        try {
            // Falls back to true when the extra is absent.
            fromSearch = intent.getBooleanExtra("fromSearch", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupEvents();
    }

    private void setupEvents() {

        // Calls the parent class's back handling directly from the lambda.
        closeButton.setOnClickListener((view) -> super.onBackPressed());

        suggestStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // hasInvalidFields becomes true as soon as any check fails, and true means the
                // submission stops.
                boolean hasInvalidFields = false;

                // The phone must be exactly 10 characters, e.g. 8095551234; this also guarantees
                // that checkPhone can take its first three characters.
                if (phoneEditText.length() != 10) {
                    hasInvalidFields = true;
                    Utility.showNotValidError(SuggestStoreActivity.this, phoneEditText, getResources(), R.string.validate_phone_not_valid);
                }
                // The address and the name each have two checks, and a blank field fails both: an
                // empty address has length 0 < 10, so both of its messages are requested, the
                // min-length one first.
                if (addressEditText.length() < 10) {
                    hasInvalidFields = true;
                    Utility.showNotValidError(SuggestStoreActivity.this, addressEditText, getResources(), R.string.suggest_store_modal_address_min_length_error);
                }
                if (addressEditText.getText().toString().trim().isEmpty()) {
                    hasInvalidFields = true;
                    Utility.showNotValidError(SuggestStoreActivity.this, addressEditText, getResources(), R.string.suggest_store_modal_address__required_error);
                }
                // A name of six spaces passes this length check but fails the trimmed empty check
                // below.
                if (nameEditText.length() < 6) {
                    hasInvalidFields = true;
                    Utility.showNotValidError(SuggestStoreActivity.this, nameEditText, getResources(), R.string.suggest_store_modal_name_min_length_error);
                }
                if (nameEditText.getText().toString().trim().isEmpty()) {
                    hasInvalidFields = true;
                    Utility.showNotValidError(SuggestStoreActivity.this, nameEditText, getResources(), R.string.suggest_store_modal_name_required_error);
                }

                if (hasInvalidFields) {
                    return;
                }

                final ProgressDialog progressDialog = new ProgressDialog(SuggestStoreActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Cargando...");

                // Values are copied as typed, without trimming; the email has no check above and
                // may be empty.
                SuggestStoreRequest suggestStoreRequest = new SuggestStoreRequest();
                suggestStoreRequest.setColmado(nameEditText.getText().toString());
                suggestStoreRequest.setSector(addressEditText.getText().toString());
                suggestStoreRequest.setTelefono(phoneEditText.getText().toString());
                suggestStoreRequest.setEmail(emailEditText.getText().toString());
                // With no connection, only a message is shown and nothing is sent. The phone's area
                // code is checked first, under the dialog made above.
                if (ErrorMessagesUIHelper.INSTANCE.isInternetAvailable(SuggestStoreActivity.this)) {
                    // The callback runs only when the area code matches. It closes the dialog
                    // shown by checkPhone's request before the presenter sends the suggestion.
                    checkPhone(suggestStoreRequest.getTelefono(), progressDialog, params -> {
                        progressDialog.dismiss();
                        presenter.suggestStore(suggestStoreRequest);
                    });
                } else {
                    ErrorMessagesUIHelper.INSTANCE.showNoInternetMessage(SuggestStoreActivity.this);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkPhone(final String phoneNumber, final ProgressDialog progressDialog, final Callback callback) {

        // A second connectivity check through a different helper; when offline it returns before
        // the request starts, so the dialog is never shown and there is nothing to dismiss.
        if (!Utility.isInternetAvailable(this)) {
            UIUtility.showNoInternetDialog(this);
            return;
        }

        ColmappApplication.getColmappAPI().setEndPoint("/national_area_codes")
                .setHttpMethod(HttpMethod.GET).call(new Callable<JsonResponseParser>(JsonResponseParser.class) {

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void onPostExecute(JsonResponseParser response) {

                try {
                    // The server's format string has its double quotes removed and is compiled as
                    // a regular expression; a missing key or an invalid pattern throws into the
                    // catch below.
                    String pattern = response.getResponse().getJSONObject("data").getString("format").replace("\"", "");
                    Pattern regex = Pattern.compile(pattern);
                    // find looks for a match anywhere within the first three digits, e.g.
                    // 8095551234 tests "809", so a pattern without anchors may match only part of
                    // them.
                    Matcher matcher = regex.matcher(phoneNumber.substring(0, 3));

                    if (matcher.find()) {
                        // No dismissal here, because the callback passed in by the click handler
                        // closes the dialog.
                        callback.execute(null);
                    } else {
                        // On a mismatch the dialog is closed here and the form stays open for
                        // correction.
                        progressDialog.dismiss();
                        UIUtility.showAlertWithoutTheme(SuggestStoreActivity.this, "El telefono introducido no tiene un formato válido", "Información");
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    public void setupEventSession(EventSession eventSession) {
        this.eventSession = eventSession;
    }

}
