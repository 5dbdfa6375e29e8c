/*
 * Shows each feedback question as a row with a radio group that gets one radio button per answer,
 * and keeps every answer's isSelected flag in step with its button. Binding rebuilds the group
 * from scratch and preselects the first answer, so a bound row with answers always has one answer
 * checked. The last holder bound is kept in hold, which isAnySelected reads. AddRespone appends
 * feedBackAdapter's result to responses when that list has been set.
 */
package net.norlario.colmapp.clean.features.orders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.CancelFeedBackAdapter
import net.norlario.colmapp.adapters.view_holder.CancelQuestionViewHolder
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.FeedbackResponse

class CancelQuestionAdapter(private val mCtx: Context, questions: List<FeedbackQuestion>, private val orderId: String) : RecyclerView.Adapter<CancelQuestionViewHolder>() {
    var questions: List<FeedbackQuestion> = questions
        internal set
    internal var responses: MutableList<FeedbackResponse>? = null
    internal var feedBackAdapter: CancelFeedBackAdapter? = null
    internal lateinit var hold: CancelQuestionViewHolder
    /**
     * True when the last bound group has a checked button, because -1 is what RadioGroup reports
     * when none is checked. Read this only after a row has been bound, since hold is lateinit.
     */
    val isAnySelected: Boolean
        get() = hold!!.radioGroup.checkedRadioButtonId != -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CancelQuestionViewHolder {
        val view = LayoutInflater.from(mCtx).inflate(R.layout.cancel_questions_item, viewGroup, false)
        return CancelQuestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: CancelQuestionViewHolder, position: Int) {


        val answerCount = questions[position].answers.size

        // Holders are recycled, so the old buttons and flags are cleared before rebuilding.
        // Otherwise a reused row would also show the previous question's answers.
        holder.radioGroup.removeAllViews()
        holder.radioGroup.clearCheck()
        questions[position].answers.forEach { it.isSelected = false }

        for (i in 0 until answerCount) {

            val radioButton = RadioButton(mCtx)
            val answer = questions[position].answers[i]
            // Answer ids must be numeric strings, or parseInt throws. The parsed id becomes the
            // button's view id.
            radioButton.id = Integer.parseInt(answer.id)
            radioButton.text = answer.answer
            radioButton.setTextColor(Color.parseColor("#54607a"))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //for Android 5.0  or more
                val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(mCtx, R.color.blueDarkTuCerveza))
                //for radio buttons
                radioButton.buttonTintList = colorStateList
            }

            if (i == 0) {
                radioButton.isChecked = true
                val firstAnswer = questions[position].answers[i]
                firstAnswer.isSelected = true

            }

            // The listener captures position and i, so each button updates only its own answer.
            // When the group unchecks a sibling, that sibling's answer flag goes false too.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                val selectedAnswer = questions[position].answers[i]
                selectedAnswer.isSelected = isChecked
            }

            holder.radioGroup.addView(radioButton)
            hold = holder
        }


    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

    }

    override fun getItemCount(): Int {
        return questions.size
    }


    fun AddRespone() {

        if (responses != null) {
            responses!!.add(feedBackAdapter!!.returnQuestions())
        }

    }
}
