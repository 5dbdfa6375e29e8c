/*
 * Shows a dialog with two titled actions and a negative button, and reports the choice to the
 * hosting activity by identifier. newInstance requires at least two Action objects and stores them
 * as a parcelable array alongside the texts. onCreateView reads them back and binds the first two
 * to the option buttons. Each click dismisses the dialog and then calls the
 * ModalMultipleOptionListener that onCreate took from the activity. Action is the Parcelable that
 * lets the actions travel in the arguments bundle.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import net.norlario.colmapp.R

class GenericMultipleOptionModalFragment: DialogFragment() {

    var listener: ModalMultipleOptionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Non-null cast: the hosting activity must implement ModalMultipleOptionListener,
        // otherwise creating this fragment throws.
        listener = activity as ModalMultipleOptionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.modal_content_multiple_action, container)

        val tvTitle = view.findViewById<TextView>(R.id.modalTitle)
        val tvDescription = view.findViewById<TextView>(R.id.modalDescription)

        val title = arguments?.getString(TITLE)
        val description = arguments?.getString(DESCRIPTION)

        // The actions array must be present and each element is cast back to Action; only indices
        // 0 and 1 are shown, so with three actions the third is ignored.
        val actions = (arguments?.getParcelableArray(ACTIONS) as Array<*>).map { it as Action }
        val negativeAction = arguments?.getString(NEGATIVE_ACTION)


        tvTitle.text = title
        tvDescription.text = description

        //set first button
        val button1 = view.findViewById<Button>(R.id.button_option1)
        button1.text = actions[0].title
        button1.setOnClickListener {
            dialog?.dismiss()
            val actionIdentifier = actions[0].identifier
            // Identifiers read from a parcel may be null; such a click only dismisses the dialog
            // and notifies no one.
            if (actionIdentifier != null) {
                listener?.onActionClicked(actionIdentifier)
            }
        }

        //set second button
        val button2 = view.findViewById<Button>(R.id.button_option2)
        button2.text = actions[1].title
        button2.setOnClickListener {
            dialog?.dismiss()
            val actionIdentifier = actions[1].identifier
            if (actionIdentifier != null) {
                listener?.onActionClicked(actionIdentifier)
            }
        }

        //set negative button
        val buttonNegative = view.findViewById<Button>(R.id.button_negative)
        buttonNegative.text = negativeAction
        // The negative button reports through onActionClicked with NEGATIVE_ACTION_IDENTIFIER, so
        // a listener tells it apart by comparing against that constant.
        buttonNegative.setOnClickListener {
            dialog?.dismiss()
            listener?.onActionClicked(NEGATIVE_ACTION_IDENTIFIER)
        }

        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)

        return view
    }

    /**
     * As in GenericModalFragment.show: the dialog is added in its own transaction committed with
     * state loss allowed, and exceptions are logged under the tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            var ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch ( e: Exception ){
            Log.e(tag, e.message, e)
        }
    }

    class Action : Parcelable {
        var title: String?
        var identifier: String?

        constructor(title: String, identifier: String) {
            this.title = title
            this.identifier = identifier
        }

        /**
         * Reads the fields in the order writeToParcel writes them, title then identifier; changing
         * one order without the other swaps the two values.
         */
        constructor(parcel: Parcel) {
            title = parcel.readString()
            identifier = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(identifier)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
                override fun createFromParcel(source: Parcel): Action {
                    return Action(source)
                }

                override fun newArray(size: Int): Array<Action?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        private val TITLE = "title"
        private val DESCRIPTION = "description"
        private val ACTIONS = "actions"
        private val NEGATIVE_ACTION = "negative_action"

        /**
         * Public so that listeners can compare against it; an Action with this same identifier
         * could not be told apart from the negative button.
         */
        const val NEGATIVE_ACTION_IDENTIFIER = "negativeActionIdentifier"

        @JvmStatic
        fun newInstance(title: String, description: String,
                        actions: Array<Action>, negativeAction: String): GenericMultipleOptionModalFragment {

            // Enforces the two-action minimum that onCreateView relies on when it indexes
            // actions[0] and actions[1].
            if(actions.size < 2) {
                throw Exception("Two actions are required to use this Modal Fragment")
            }

            val fragment = GenericMultipleOptionModalFragment()
            val args = Bundle()

            args.putString(TITLE, title)
            args.putString(DESCRIPTION, description)
            args.putParcelableArray(ACTIONS, actions)
            args.putString(NEGATIVE_ACTION, negativeAction)

            fragment.arguments = args

            return fragment
        }
    }
}
