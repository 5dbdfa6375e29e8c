/*
 * Shows a list of raffles that a presenter fetches in the background. onCreate sets the layout,
 * creates the presenter, titles the screen and calls SetUp. SetUp checks for a connection, asks
 * the presenter for raffles and, in the callback, builds the list from BenefitUtility's stored
 * raffles. The callback's Boolean decides whether the list appears at all. Offline, it shows a
 * no-internet message.
 */
package net.norlario.colmapp.view.benefits;

import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import net.norlario.colmapp.adapters.RaffleListAdapter;
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.presenter.RafflePresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.obvirix.R;

public class RaffleListActivity extends ColmappActivity <RafflePresenter>{

    @BindView(net.norlario.colmapp.R.id.raffleRecyclerView)
    public RecyclerView raffleList;

    @BindView(net.norlario.colmapp.R.id.backBtn)
    public ImageView backBtn;

    @BindView(net.norlario.colmapp.R.id.tittle)
    public TextView tittle;

    /**
     * This id comes from net.obvirix.R and not the app's own R. It must match the id used by
     * the binding.
     */
    @BindView(R.id.progressBar)
    public ProgressBar loader;

    @BindView(net.norlario.colmapp.R.id.noRafflesAvailableMessage)
    public TextView noRafflesAvailableMessage;

    /**
     * Replaced with a new adapter each time a successful callback arrives.
     */
    private RaffleListAdapter raffleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.norlario.colmapp.R.layout.activity_raffle_list);
        // The presenter is assigned before setupPresenter and SetUp, since SetUp calls getRaffles
        // on it.
        presenter=new RafflePresenter();
        setupPresenter();
        tittle.setText("Rifas");
        SetUp();

    }

    /**
     * Finishes the same way as the back button in SetUp.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Calls methods on backBtn, raffleList and the other bound fields, so those fields must be
     * filled before it runs.
     */
    public void SetUp(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the list hidden until a successful callback makes it visible.
        raffleList.setVisibility(View.GONE);

        // Without a connection, no request is sent, the list stays hidden and the loader keeps its
        // layout visibility.
        if(ErrorMessagesUIHelper.INSTANCE.isInternetAvailable(this)){
            presenter.getRaffles(new ColmappCallBack<Boolean>() {
                @Override
                public void onReady(Boolean aBoolean) {
                    // The container is looked up here rather than bound, so its id must exist in
                    // activity_raffle_list.
                    ConstraintLayout root = findViewById(net.norlario.colmapp.R.id.raffleContainer);

                    // TransitionManager needs API 19 (KITKAT) or later; on older devices the
                    // visibility changes below apply without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(root);
                    }

                    loader.setVisibility(View.GONE);

                    // On false only the loader is hidden; the list stays gone and the empty
                    // message is not touched.
                    if(aBoolean){
                        // The adapter reads the raffles BenefitUtility holds once the presenter
                        // reports ready, not data passed in the callback.
                        raffleListAdapter = new RaffleListAdapter(RaffleListActivity.this,
                                BenefitUtility.getRaffleList());
                        raffleList.setLayoutManager(new LinearLayoutManager(RaffleListActivity.this));
                        raffleList.setAdapter(raffleListAdapter);
                        raffleListAdapter.notifyDataSetChanged();
                        raffleList.setVisibility(View.VISIBLE);

                        // An empty raffle list still shows the list view (with no rows) plus the
                        // empty message on top.
                        if(BenefitUtility.getRaffleList().isEmpty()){
                            noRafflesAvailableMessage.setVisibility(View.VISIBLE);
                        }else{
                            noRafflesAvailableMessage.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }else{
            ErrorMessagesUIHelper.INSTANCE.showNoInternetMessage(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
