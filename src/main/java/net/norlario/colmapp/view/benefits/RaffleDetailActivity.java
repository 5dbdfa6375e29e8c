/*
 * Shows the details of one raffle and lets the user enter orders into it. onCreate uses the raffle
 * in the "Raffle" extra only for its id, then works with the copy that BenefitUtility holds, and
 * finishes at once if that lookup returns null. setupRaffleDescription sets the screen state from
 * the raffle's end date and its participation and winner flags. For an open raffle the user has
 * not won, it asks the presenter for valid orders and fills the list and the participate button
 * when they arrive. The participate button sends the raffle id with
 * BenefitUtility.getOrdersParticipate() and closes the screen when the presenter answers.
 */
package net.norlario.colmapp.view.benefits;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.Date;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.OrderAdapter;
import net.norlario.colmapp.adapters.RaffleOrdersAdapter;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.entities.Raffle;
import net.norlario.colmapp.presenter.RafflePresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.norlario.colmapp.utils.date.DateUtility;

public class RaffleDetailActivity extends ColmappActivity<RafflePresenter> {

    public @BindView(R.id.isParticipatingText)
    TextView participatingText;

    public @BindView(R.id.raffleAmount)
    TextView raffleParticipatingAmount;

    public @BindView(R.id.raffleText)
    TextView raffleText;

    public @BindView(R.id.rafflelegal)
    TextView raffleLegal;

    public @BindView(R.id.raffleWinStatus)
    TextView raffleWinStatus;

    public @BindView(R.id.raffleEndDate)
    TextView raffledate;

    public @BindView(R.id.orderRaffleList)
    RecyclerView orderRaffleList;

    public @BindView(R.id.participateBtn)
    Button sendOrdersButton;

    public @BindView(R.id.failText)
    TextView failText;

    public @BindView(R.id.title)
    TextView title;

    public @BindView(R.id.raffleInnerBanner)
    ImageView raffleInnerBanner;

    public @BindView(R.id.loadingRecycle)
    ProgressBar progressBar;

    public @BindView(R.id.containerLayout)
    ConstraintLayout container;

    public @BindView(2131361953)
    ImageButton backButton;


    private Raffle raffle;

    private OrderAdapter orderAdapter;

    private boolean FromNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raffle_detail);

        presenter = new RafflePresenter();

        Intent intent = getIntent();
        raffle = intent.getParcelableExtra("Raffle");
        FromNotification = intent.getBooleanExtra("FromNotification", false);

        setupPresenter();
        // Replaces the parceled raffle with the one BenefitUtility holds under the same id; a null
        // result ends the activity before any view below is touched.
        raffle = BenefitUtility.getRafflebyId(raffle.getId());
        if(raffle!=null){
            setupEvents();
            setupRaffleDescription();
        }else{
            finish();
            return;
        }

        // Reached only with a non-null raffle, so the banner call below can safely use it.
        title.setText("Detalle Rifa");
        UIUtility.loadImage(this,raffle.getInnerBanner(),raffleInnerBanner);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    private void setupEvents() {
        sendOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates the progress bar appearing; the transition API is only called on KitKat
                // and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(container);
                }

                progressBar.setVisibility(View.VISIBLE);
                // The callback hides the progress bar and closes the screen whatever the success
                // value is.
                presenter.playRaffle(raffle.getId(), BenefitUtility.getOrdersParticipate(), success -> {
                    progressBar.setVisibility(View.GONE);
                    finish();
                });
            }
        });
    }

    public void setupRaffleDescription() {
        raffleText.setText(raffle.getDescription());
        // The legal-terms link is clickable only when base_legal text is present; otherwise it is
        // hidden.
        if(raffle.getBase_legal()!=null&&!raffle.getBase_legal().isEmpty()) {
            raffleLegal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtility.showAlertWithoutTheme(RaffleDetailActivity.this, raffle.getBase_legal(), RaffleDetailActivity.this.getResources().getString(R.string.base_legal));
                }
            });
        }else{
            raffleLegal.setVisibility(View.GONE);
        }

        // The raffle counts as open only while the current date is strictly before the end date;
        // for example, an end date equal to now makes before() false, so the raffle shows as
        // ended.
        Date RaffleDate = DateUtility.getDate(raffle.getEndDate());
        Date CurrentDate = DateUtility.getCurrentDate();

        raffledate.setText(raffle.getEndDate());
        // Cleared first, so the open branch shows a win message only for a winner, and the closed
        // branch only when a winner was drawn.
        raffleWinStatus.setText("");

        if (CurrentDate.before(RaffleDate)) {
            failText.setVisibility(View.GONE);
            if(raffle.isParticipating()) {
                participatingText.setText(R.string.raffle_partipating_text);
                // For example, 3 participating orders are shown as "3 ordenes!".
                raffleParticipatingAmount.setText(String.valueOf(raffle.getOrdersParticipatingAmount()).concat(" ordenes!"));
            }else{
                participatingText.setText(R.string.raffle_notpartipating_text);
                raffleParticipatingAmount.setText("");
            }

            if(raffle.isHasWinner()) {
                if (raffle.isWinner()) {
                    raffleWinStatus.setText(raffle.getWinnerDescription());
                }
            }else{
                raffleText.setText(raffle.getDescription());
            }
            // Valid orders are fetched only while the user is not the winner; a winner of an open
            // raffle sees the ended message and no participate button.
            if (!raffle.isWinner()) {
                progressBar.setVisibility(View.VISIBLE);
                // The id is sent as a string; the list and the button change only after the
                // callback returns.
                presenter.getRaffleValidOrders(Integer.toString(raffle.getId()),new ColmappCallBack<Boolean>() {
                    @Override
                    public void onReady(Boolean success) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            TransitionManager.beginDelayedTransition(container);
                        }
                        progressBar.setVisibility(View.GONE);
                        // On success, the list and button appear only if BenefitUtility now holds
                        // at least one valid order; on failure, the fail text is shown with
                        // whatever text it already had and the button stays hidden.
                        if(success) {
                            if(BenefitUtility.getValidOrders()!=null&&BenefitUtility.getValidOrders().size()!=0) {
                                 RaffleOrdersAdapter raffleOrdersAdapter = new RaffleOrdersAdapter(BenefitUtility.getValidOrders(), RaffleDetailActivity.this);
                                orderRaffleList.setAdapter(raffleOrdersAdapter);
                                orderRaffleList.setNestedScrollingEnabled(false);
                                orderRaffleList.setLayoutManager(new LinearLayoutManager(RaffleDetailActivity.this));
                                raffleOrdersAdapter.notifyDataSetChanged();
                                failText.setVisibility(View.GONE);
                                orderRaffleList.setVisibility(View.VISIBLE);
                                sendOrdersButton.setVisibility(View.VISIBLE);
                            }else{
                                failText.setVisibility(View.VISIBLE);
                                failText.setText(R.string.no_order_raffle);
                                sendOrdersButton.setVisibility(View.GONE);
                            }
                        }else {
                            failText.setVisibility(View.VISIBLE);
                            sendOrdersButton.setVisibility(View.GONE);
                        }
                    }
                });
            } else{
                progressBar.setVisibility(View.GONE);
                failText.setText("Esta rifa ya ha terminado.");
                failText.setVisibility(View.VISIBLE);
                sendOrdersButton.setVisibility(View.GONE);
            }
        } else {
            // A closed raffle swaps in the end description and shows the winner or loser text only
            // when hasWinner is set; the list, button and spinner are all hidden.
            raffleText.setText(raffle.getEndDescription());
            if(raffle.isParticipating()) {
                participatingText.setText(R.string.raffle_partipating_text);
                raffleParticipatingAmount.setText(String.valueOf(raffle.getOrdersParticipatingAmount()).concat(" ordenes!"));
            }else{
                participatingText.setText(R.string.raffle_notpartipating_text);
                raffleParticipatingAmount.setText("");
            }

            if(raffle.isHasWinner()) {
                if (raffle.isWinner()) {
                    raffleWinStatus.setText(raffle.getWinnerDescription());
                } else {
                    raffleWinStatus.setText(raffle.getLoserDescription());
                }
            }

            sendOrdersButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            orderRaffleList.setVisibility(View.GONE);
            failText.setVisibility(View.VISIBLE);
            failText.setText("Esta rifa ya ha terminado.");
        }
    }
}
