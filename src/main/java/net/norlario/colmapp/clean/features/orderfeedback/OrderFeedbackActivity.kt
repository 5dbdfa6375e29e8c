/*
 * Collects a like or dislike verdict, optional question ratings and a comment for one order, then
 * hands them to the presenter to send. onCreate reads the order ids and date from the intent
 * extras, fills the header, and asks the presenter to load the order by its entity id; the
 * contract's View methods below receive the results. Tapping dislike asks the presenter for
 * questions, while tapping like shows an empty list at once. The send button turns the verdict
 * into a rate and submits it. The presenter is detached in onStop and reattached in onRestart.
 */
package net.norlario.colmapp.clean.features.orderfeedback

import android.app.Activity
import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.QuestionAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.view.custom_components.CustomEditView
import net.norlario.colmapp.view.custom_components.EmojiRatingBar

class OrderFeedbackActivity : BaseActivity(), OrderFeedbackContract.View {

    @BindView(R.id.rv_feedbackQuestionList)
    @JvmField
    var recyclerView: RecyclerView? = null

    @BindView(R.id.sendFeedBackButton)
    @JvmField
    var sendFeedBackButton: Button? = null

    @BindView(R.id.colmadoNameText)
    @JvmField
    var colmadoName: TextView? = null

    @BindView(R.id.feedbackRating)
    @JvmField
    var feedbackRating: EmojiRatingBar? = null

    @BindView(R.id.feedbackComment)
    @JvmField
    var feedbackComment: CustomEditView? = null

    /**
     * Last question list shown; the send button does nothing while this is still null, so a
     * verdict tap that leads to a show method must come first.
     */
    private var feedbackOrdersByOrder: List<FeedbackQuestion>? = null

    private var questionAdapter: QuestionAdapter? = null

    lateinit var presenter: OrderFeedbackContract.Presenter<OrderFeedbackContract.View>

    private var isFromOrderOnWay = false
    private lateinit var dialog: ProgressDialog
    private lateinit var orderDate: Date

    /**
     * Stays "0" only when reading the extras throws; a missing key sets it to null, which skips
     * the order-number label and blocks sending.
     */
    private var orderIncrementId: String? = "0"

    @BindView(R.id.ibtnCloseFeedback)
    @JvmField
    var closeFeedBackButton: ImageButton? = null
    @BindView(R.id.feedbackContainer)
    @JvmField
    var feedbackContainer: ConstraintLayout? = null
    @BindView(R.id.title)
    @JvmField
    var title: TextView? = null


    private var orderEntityId: String? = "0"
    /**
     * Null until a verdict icon is tapped, then true for like and false for dislike; it decides
     * the rate and whether questions are listed.
     */
    private var likeRating: Boolean? = null
    @BindView(R.id.sendFeedbackButtonContainer)
    @JvmField
    var sendFeedbackButtonContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_feedback)
        setupViewBinds()
        presenter = OrderFeedbackPresenter(OrderBroadcastSender(this))
        presenter.attach(this)
        title?.text = "Evaluación de Compra"

        // A failure here, including absent extras tripping !!, is swallowed, so the ids and
        // isFromOrderOnWay keep their initial values.
        try {
            orderIncrementId = intent.extras!!.getString("increment_id")
            orderEntityId = intent.extras!!.getString("entity_id")
            isFromOrderOnWay = intent.extras!!.getBoolean("isFromOrderOnWay", false)
        } catch (e: Exception) {
        }

        setupDialog()
        setupEvents()

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.ORDER_EVALUATION)

        if (orderIncrementId != null) {
            val textNumber = findViewById<TextView>(R.id.txtOrderNumber)
            textNumber.text = "Orden #" + orderIncrementId!!

        }

        // Broadcast launches carry separate date and time strings for DateUtility to format; other
        // launches carry one order_created string, tried as "yyyy-MM-dd hh:mm" and, if that parse
        // throws, as "dd/MM/yyyy".
        if (intent.extras?.getBoolean("ifFromBroadCast", false) == true) {
            val orderCreated = intent.extras!!.getString("order_created")
            val time = intent.extras!!.getString("order_time")
            val textDate = findViewById<TextView>(R.id.txtDate)
            textDate.text = DateUtility.getDateStringFormat(orderCreated, time)
        } else if (intent.extras != null) {
            try {
                orderDate = SimpleDateFormat("yyyy-MM-dd hh:mm").parse(intent.extras!!.getString("order_created"))
            } catch (e: ParseException) {
                orderDate = SimpleDateFormat("dd/MM/yyyy").parse(intent.extras!!.getString("order_created"))
            }

            if (orderDate != null) {
                val textDate = findViewById<TextView>(R.id.txtDate)
                textDate.text = DateUtility.getDateString(orderDate)
            }
        }

        if(orderEntityId != null) {
            // The shop name in the header appears only once this lookup leads to showOrder.
            presenter.loadOrderbyId(orderEntityId!!)
        }
    }

    /**
     * Called once from onCreate, after setupDialog, to wire the two verdict icons, the send button
     * and the close button.
     */
    fun setupEvents(){
        val notLikeOrder = findViewById<ImageView>(R.id.notLikeOrder)
        // Dislike leaves the question list to the presenter, so sending works only after it calls
        // back a show method; the icon swap marks the choice.
        notLikeOrder.setOnClickListener {
            likeRating = false
            presenter.fetchFeedbackQuestions()
            findViewById<ImageView>(R.id.notLikeOrder).setImageResource(R.drawable.mal_icon)
            findViewById<ImageView>(R.id.likeOrder).setImageResource(R.drawable.likegray)

        }

        val likeOrder = findViewById<ImageView>(R.id.likeOrder)
        // Like needs no questions, so an empty list is shown directly, which also makes
        // feedbackOrdersByOrder non-null and allows sending immediately.
        likeOrder.setOnClickListener {
            likeRating = true
            showFeedbackQuestions(emptyList())
            findViewById<ImageView>(R.id.notLikeOrder).setImageResource(R.drawable.dislikegray)
            findViewById<ImageView>(R.id.likeOrder).setImageResource(R.drawable.bien_icon)
        }


        sendFeedBackButton?.setOnClickListener {
            if (feedbackOrdersByOrder != null) {
                // Like keeps Constants.MAX_RATE; dislike takes the adapter's rating instead, so a
                // dislike with no answers gives 0 and shows the alert below.
                var rate = Constants.MAX_RATE
                if(likeRating == false) {
                    rate = questionAdapter!!.rating.toFloat()
                }

                if (rate <= 0) {

                    UIUtility.showAlertWithoutTheme(this, "Oops, No has evaluado tu orden", "")

                } else if (orderIncrementId != null && orderEntityId != null) {
                    // Scheduling below does not depend on this check: a rate of 4 schedules
                    // general feedback whether or not the send ran, while a rate of 3 does not.
                    if (Utility.isInternetAvailable(this)) {
                        presenter.sendFeedBack(orderEntityId!!, rate, feedbackOrdersByOrder!!, feedbackComment?.text?.toString().orEmpty())
                    } else {
                        UIUtility.showNoInternetDialog(this)
                    }

                    if (rate > 3) {
                        PendingFeedBackHandler.scheduleGeneralFeedback(this)
                    }
                }
            }
        }


        closeFeedBackButton?.setOnClickListener { finish() }

    }

    /**
     * Replaces the stored list and rebuilds the adapter from it; hiding the list and then showing
     * it again inside a delayed transition on feedbackContainer animates the swap.
     */
    override fun showFeedbackQuestionsByRating(feedbackQuestions: List<FeedbackQuestion>) {
        feedbackOrdersByOrder = feedbackQuestions
        recyclerView?.visibility = View.GONE

        // Transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(feedbackContainer as ConstraintLayout)
        }

        recyclerView?.layoutManager = LinearLayoutManager(this)
        questionAdapter = QuestionAdapter(this, feedbackOrdersByOrder, orderIncrementId)
        recyclerView?.adapter = questionAdapter
        questionAdapter?.notifyDataSetChanged()
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * Setting RESULT_OK before finishing lets the caller tell a completed evaluation from the
     * close button, which finishes without a result.
     */
    override fun goToMainOrHomeScreen() {
          setResult(Activity.RESULT_OK)
          finish()

    }

    /**
     * The full list is kept for sending even on like, but the adapter then gets an empty list and
     * the question container is hidden again at the end; the button container is revealed in both
     * cases.
     */
    override fun showFeedbackQuestions(feedbackQuestions: List<FeedbackQuestion>) {
        feedbackOrdersByOrder = feedbackQuestions

        val questionList: List<FeedbackQuestion>
        if(likeRating == true) {
            questionList = emptyList()
        }else {
            questionList = feedbackOrdersByOrder!!
        }
        val linearlayoutshow: LinearLayout = findViewById(R.id.recyclecontainer)
        linearlayoutshow.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        val linearlayoutshowbutton: LinearLayout = findViewById(R.id.buttonContainer)
        linearlayoutshowbutton.visibility = View.VISIBLE
        recyclerView?.layoutManager = LinearLayoutManager(this)
        questionAdapter = QuestionAdapter(this, questionList, orderIncrementId)
        recyclerView?.adapter = questionAdapter
        questionAdapter?.notifyDataSetChanged()

        recyclerView?.visibility = View.VISIBLE

        if(likeRating == true) {
            val linearlayouthide: LinearLayout? = findViewById(R.id.recyclecontainer)
            linearlayouthide?.visibility = View.GONE
        }
    }


    /**
     * Opens MainActivity when the stored customer has an entity_id, otherwise the splash screen.
     */
    private fun sendToMainScreen() {
        if (UserRepository.customer?.entity_id != null) {
            UIUtility.startActivity(this, MainActivity::class.java)
        } else {
            UIUtility.startActivity(this, SplashScreenActivity::class.java)
        }
    }

    /**
     * Filled and faded in only when the view was bound.
     */
    override fun showOrder(order: Order) {
        if (colmadoName != null) {
            colmadoName!!.text =  order.colmado_name
            val anim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
            colmadoName!!.startAnimation(anim)
            colmadoName!!.visibility = View.VISIBLE
        }

    }

    /**
     * dialog is lateinit, so setupDialog in onCreate must run before the presenter triggers either
     * method.
     */
    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Detaching here and reattaching in onRestart, which precedes onStart when the activity
     * returns, keeps presenter callbacks away from a stopped view.
     */
    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    override fun onRestart() {
        super.onRestart()
        presenter.attach(this)
    }

    /**
     * Neither back nor outside touches dismiss it, so only hideLoadingDialog closes it.
     */
    private fun setupDialog() {
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))
    }

}
