/*
 * Lets the user pick a stadium section, row and seat through three chained spinners, then hands
 * the choice to the presenter. Seat data arrives from the presenter through updateView. Picking a
 * section rebuilds the row spinner, and picking a row rebuilds the seat spinner; each pick clears
 * the choices below it in viewModel. When a saved seat is given, it is reselected at each level by
 * matching names. The accept button is enabled only while section, row and seat are all non-empty.
 */
package net.norlario.colmapp.clean.features.baseball.seats

import android.app.ProgressDialog
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_baseball_seats.*

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballRow
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper

class BaseballSeatsActivity : BaseActivity(), BaseballSeatsContract.View {
    private lateinit var presenter: BaseballSeatsContract.Presenter<BaseballSeatsContract.View>
    private lateinit var router: BaseballSeatsContract.Router

    private var viewModel: BaseballSeatsViewModel = BaseballSeatsViewModel()
    private var baseballSeats: List<BaseballSeats>? = null

    private var sectionsAdapter: BaseballSectionsAdapter? = null
    private var rowsAdapter: BaseballRowsAdapter? = null
    private var seatsAdapter: BaseballSeatsAdapter? = null
    private lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baseball_seats)
        router = BaseballSeatsRouter(this)
        presenter = BaseballSeatsPresenter()
        presenter.attach(this)

        // Order matters here: setupViews creates the lateinit dialog, which must exist before
        // showLoadingDialog or hideLoadingDialog run, and the spinners are filled only once the
        // presenter calls updateView.
        setupViews()
        setupEvents()
        validateSettings()

        // Nothing is loaded when the router gives no store or no store id, and without a
        // connection only a message is shown.
        router.getStore()?.id?.let {
            if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                presenter.loadSeats(it)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }
    }

    private fun setupViews() {
        val store = router.getStore()
        toolbarTitle.text = store?.name
        setupDialog()
    }

    private fun setupEvents() {
        backButton.setOnClickListener {
            finish()
        }

        acceptButton.setOnClickListener {
            presenter.saveStadiumSeatsAndGoToHome(viewModel.section,
                viewModel.row,
                viewModel.seat)
        }
    }

    override fun updateView(seats: List<BaseballSeats>, previousSeat: BaseballSettings?) {
        baseballSeats = seats
        updateSectionsAdapter(seats, previousSeat)
        // Row and seat spinners start with no parent, so they hold only their placeholder until a
        // section is chosen.
        updateRowAdapter(null, previousSeat)
        updateSeatsAdapter(null, previousSeat)
    }

    private fun updateSectionsAdapter(
        seats: List<BaseballSeats>?,
        previousSeat: BaseballSettings?
    ) {
        sectionsAdapter = BaseballSectionsAdapter(this, baseballSeats?.toTypedArray() ?: arrayOf())
        { section->
            if (section?.entityId.isNullOrBlank()) {
                viewModel.section = ""
            } else {
                viewModel.section = section?.name ?: ""
            }
            // Row and seat are cleared first so that a stale lower choice cannot enable accept
            // after the section changes.
            viewModel.row = ""
            viewModel.seat = ""
            validateSettings()
            updateRowAdapter(section, previousSeat)
        }
        sectionSpinner.adapter = sectionsAdapter
        sectionSpinner.onItemSelectedListener = sectionsAdapter
        previousSeat?.let {
            sectionsAdapter?.let {
                // Indices are shifted by one for the placeholder, so a match at array index 1
                // selects position 2. The loop does not stop at a match, so the last matching name
                // wins. The new selection fires the spinner's listener, which carries the saved
                // row and seat down the chain.
                for ((i, item) in it.sections.withIndex()) {
                    if (item.name == previousSeat.section) {
                        sectionSpinner.setSelection(i + 1)
                    }
                }
            }
        }
    }

    private fun updateRowAdapter(
        baseballSeats: BaseballSeats?,
        previousSeat: BaseballSettings?
    ) {
        rowsAdapter = BaseballRowsAdapter(this, baseballSeats?.rows?.toTypedArray() ?: arrayOf())
        { row ->
            if (row?.sectionId.isNullOrBlank()) {
                viewModel.row = ""
            } else {
                viewModel.row = row?.name ?: ""
            }
            viewModel.seat = ""
            validateSettings()
            updateSeatsAdapter(row, previousSeat)
        }
        rowSpinner.adapter = rowsAdapter
        rowSpinner.onItemSelectedListener = rowsAdapter
        previousSeat?.let {
            rowsAdapter?.let {
                // previousSeat is passed down on every rebuild, so each later section pick tries
                // the saved row name again.
                for ((i, item) in it.sections.withIndex()) {
                    if (item.name == previousSeat.rows) {
                        rowSpinner.setSelection(i + 1)
                    }
                }
            }
        }
    }

    private fun updateSeatsAdapter(
        row: BaseballRow?,
        previousSeat: BaseballSettings?
    ) {
        seatsAdapter = BaseballSeatsAdapter(this, row?.seats?.toTypedArray() ?: arrayOf())
        { seat ->
            viewModel.seat = if (seat > -1) seat.toString() else ""
            validateSettings()
        }
        seatSpinner.adapter = seatsAdapter
        seatSpinner.onItemSelectedListener = seatsAdapter
        previousSeat?.let {
            seatsAdapter?.let {
                for ((i, item) in it.sections.withIndex()) {
                    if (item.toString() == previousSeat.seats) {
                        seatSpinner.setSelection(i + 1)
                    }
                }
            }
        }
    }

    private fun validateSettings() {
        val enabled = viewModel.row.isNotEmpty() &&
                viewModel.seat.isNotEmpty() &&
                viewModel.section.isNotEmpty()
        acceptButton.isEnabled = enabled
        acceptButton.isClickable = enabled
    }

    override fun goToBaseballHome() {
        router.goToBaseballHome()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while loading.
     */
    private fun setupDialog() {
        dialog = ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }
    }
}
