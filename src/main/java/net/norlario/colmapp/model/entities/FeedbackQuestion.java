/*
 * Models one feedback question and its selectable answers. Jackson fills it from JSON and skips
 * unknown keys, and Android components pass it around as a Parcelable. writeToParcel and the
 * Parcel constructor copy its fields across a Parcel in one fixed order. hasAnswers scans the
 * answer list for a selected entry, so a caller can tell whether the user picked anything before
 * building a request from it.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackQuestion implements Parcelable {

    @JsonProperty("question_id")
    private String id;
    @JsonProperty("question")
    private String question;
    @JsonProperty("creation_date")
    private String date;
    @JsonProperty("status")
    private String status;
    @JsonProperty("response")
    private List<FeedbackAnswer> answers;
    @JsonProperty("respuesta_unica")
    private int unique_answer;
    @JsonProperty("pregunta_rating")
    private List<String> pregunta_rating;

    /**
     * This is a local UI value with no JSON key. It is not written to the parcel, so an instance
     * restored from a Parcel has it back at 0.
     */
    private int select_answer = 0;

    public FeedbackQuestion() {
    }

    /**
     * Reads exactly the seven fields that writeToParcel writes, in the same order. Any field added
     * on one side must be added at the same position on the other.
     */
    protected FeedbackQuestion(Parcel in) {
        id = in.readString();
        question = in.readString();
        status = in.readString();
        date = in.readString();
        pregunta_rating = in.createStringArrayList();
        unique_answer = in.readInt();
        // readArrayList needs the FeedbackAnswer class loader to rebuild each element that
        // writeList stored as a value. A null list written by writeList comes back as null.
        answers = in.readArrayList(FeedbackAnswer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(question);
        dest.writeString(status);
        dest.writeString(date);
        dest.writeStringList(pregunta_rating);
        dest.writeInt(unique_answer);
        dest.writeList(answers);
    }

    /**
     * Returns true as soon as one answer reports isSelected, and false for an empty list. For
     * example, answers [unselected, selected] return true on the second pass. answers must not be
     * null, because the for-each loop would throw NullPointerException.
     */
    public boolean hasAnswers() {
        for (FeedbackAnswer answer : answers) {
            if (answer.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, so both stay tied to writeToParcel's field order.
     */
    public static final Creator<FeedbackQuestion> CREATOR = new Creator<FeedbackQuestion>() {
        @Override
        public FeedbackQuestion createFromParcel(Parcel in) {
            return new FeedbackQuestion(in);
        }

        @Override
        public FeedbackQuestion[] newArray(int size) {
            return new FeedbackQuestion[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<FeedbackAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<FeedbackAnswer> answers) {
        this.answers = answers;
    }

    public int getUniqueAnswer() {
        return unique_answer;
    }

    public void setUniqueAnswer(int unique_answer) {
        this.unique_answer = unique_answer;
    }

    @Override
    public String toString() {
        return "FeedbackQuestions{" +
                "question_id=" + id +
                ", question=" + question +
                ", creation_date=" + date +
                ", status=" + status +
                ", response=" + answers +
                ", prengunta=" + pregunta_rating +
                ", unique_response=" + String.valueOf(unique_answer) +
                '}';
    }

    public List<String> getPregunta_rating() {
        return pregunta_rating;
    }

    public void setPregunta_rating(List<String> pregunta_rating) {
        this.pregunta_rating = pregunta_rating;
    }

    public int getSelect_answer() {
        return select_answer;
    }

    public void setSelect_answer(int select_answer) {
        this.select_answer = select_answer;
    }
}
