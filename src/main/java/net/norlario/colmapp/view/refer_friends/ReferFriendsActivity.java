/*
 * Hosts the invite-friends screen: it creates a ReferFriendsPresenter, sets the toolbar title and
 * back button, places a ContactListFragment that shares the same presenter, and logs a page view
 * event.
 */
package net.norlario.colmapp.view.refer_friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.presenter.ReferFriendsPresenter;
import net.norlario.colmapp.utils.LogEventUtility;

public class ReferFriendsActivity extends ColmappActivity<ReferFriendsPresenter> {

    //region Vistas del activity
    @BindView(R.id.toolbarBackTitle)
    public TextView title;
    @BindView(R.id.backButton)
    public ImageButton backButton;
    //endregion

    //region Sobrecarga de métodos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friends);

        //Configuración de presenter
        this.presenter = new ReferFriendsPresenter();
        // The presenter is created just before this call, and setupFragment later passes this same
        // instance to the fragment, so screen and list share one presenter.
        setupPresenter();

        title.setText(R.string.invite_friends_title);

        setUpEvents();

        setupFragment();

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.REFER_FRIENDS_EMAIL);
    }
    //endregion

    //region Métodos y procesos
    private void setupFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps whatever fragment sits in the contactListFragment container for a new one,
        // so running this again does not stack fragments.
        transaction.replace(R.id.contactListFragment, new
                ContactListFragment(presenter));
        transaction.commit();
    }
    //endregion

    //region Configuraciones de la vista
    private void setUpEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes this activity and returns to the previous screen.
                finish();
            }
        });
    }
    //endregion

}
