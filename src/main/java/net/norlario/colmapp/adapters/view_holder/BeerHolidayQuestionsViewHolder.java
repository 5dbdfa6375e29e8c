/*
 * Binds one holiday question to a radio group. Picking a button writes that button's text into the
 * question as its answer and marks it answered. Every bind restores the checked button from the
 * saved answer by matching text.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.BeerHolidayQuestion;

public class BeerHolidayQuestionsViewHolder extends AbstractViewHolder<BeerHolidayQuestion> {
    private RadioGroup beerHolidayQuestionsRadioGroup;
    private TextView questionTitle;

    public BeerHolidayQuestionsViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.questionTitle = itemView.findViewById(R.id.questionTitle);
        this.beerHolidayQuestionsRadioGroup = itemView.findViewById(R.id.beerHolidayQuestionsRadioGroup);
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, BeerHolidayQuestion element) {
        this.questionTitle.setText(element.getQuestion());
        // The listener is attached before the group is cleared, so the callback from clearing
        // reaches this element and not the previous one bound to the row.
        beerHolidayQuestionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int optionId) {
                // After clearCheck the id is -1, so findViewById returns null and the saved answer
                // is left untouched.
                RadioButton radioButton = itemView.findViewById(optionId);
                if (radioButton != null) {
                    element.setAnswer(radioButton.getText().toString());
                    element.setQuestionAnswered(true);
                }
            }
        });

        // The group is cleared on every bind. Answered questions then check the button whose
        // text matches the saved answer.
        beerHolidayQuestionsRadioGroup.clearCheck();
        if (element.isQuestionAnswered()) {
            for (int i = 0; i < beerHolidayQuestionsRadioGroup.getChildCount(); i++) {
                View child = beerHolidayQuestionsRadioGroup.getChildAt(i);
                if (child instanceof RadioButton
                        && ((RadioButton) child).getText().toString().equals(element.getAnswer())) {
                    // check fires the listener again, which just rewrites the same answer.
                    beerHolidayQuestionsRadioGroup.check(child.getId());
                    break;
                }
            }
        }
    }
}
