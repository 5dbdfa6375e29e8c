/*
 * Sends invitations to the contacts the user selected, reading them from ContactsUtility's shared
 * selection and posting only their digit-stripped phone numbers to the invite endpoint. A progress
 * dialog that cannot be cancelled covers the request and is dismissed on every outcome. A response
 * that carries a body also logs an invite event with the customer's id and the list of phones as
 * JSON.
 */
package net.norlario.colmapp.presenter;

import android.app.ProgressDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.newrelic.com.google.gson.JsonArray;
import com.newrelic.com.google.gson.JsonObject;

import java.util.ArrayList;

import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.InviteFriendsRequest;
import net.norlario.colmapp.model.dto.InviteFriendsResponse;
import net.norlario.colmapp.model.entities.Contact;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.contacts.ContactsUtility;
import net.norlario.colmapp.utils.user.UserUtility;
import net.norlario.colmapp.view.refer_friends.ReferFriendsActivity;

import retrofit2.Call;
import retrofit2.Response;

public class ReferFriendsPresenter extends Presenter<ReferFriendsActivity> {

    /**
     * SEND AN INVITATION TO THE SELECTED CONTACTS
     */
    public void sendContactInvitation() {

        // The dialog cannot be cancelled by back or by an outside touch, so only the response
        // handlers below can close it.
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("Cargando...");
        pd.show();

        JsonArray ja = new JsonArray();
        ArrayList<Contact> lista = new ArrayList<>();
        for (Contact contact : ContactsUtility.getSelectedContacts()) {

            // Removes every run of non-digits, e.g. "+1 (555) 010-2000" becomes "15550102000".
            String phone = contact.getPhone().replaceAll("[^0-9]+", "");

            // Only the phone is copied into a fresh Contact, so the contacts in the request carry
            // no other field set.
            Contact c = new Contact();
            c.setPhone(phone);
            lista.add(c);

            // The same numbers go into a JSON array that is used only for the analytics event
            // below, not for the request.
            JsonObject info = new JsonObject();
            info.addProperty("phone", phone);
            ja.add(info);

        }

        InviteFriendsRequest request = new InviteFriendsRequest();
        request.setFriends(lista);

        WebServiceClient.getInstance().getColmappService().inviteFriends(request).enqueue(new TokenRefresherCallback<BaseResponse<InviteFriendsResponse>>() {
            @Override
            public void onResponseCompleted(Call<BaseResponse<InviteFriendsResponse>> call, Response<BaseResponse<InviteFriendsResponse>> response, String message) {
                try {

                    // For error statuses Retrofit gives a null body, so this throws; the catch
                    // records it and the finally still closes the dialog.
                    UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Información");

                    // Logged only after the alert has been shown; the third argument is always an
                    // empty string.
                    LogEventUtility.logInviteFriend(
                            UserUtility.getCustomer().getEntity_id(),
                            ja.toString(),
                            ""
                    );


                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<InviteFriendsResponse>> call, Throwable t) {
                t.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(t);
                pd.dismiss();
            }
        });


    }


}
