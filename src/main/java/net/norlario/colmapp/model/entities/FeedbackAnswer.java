/*
 * Holds one feedback answer. Jackson fills its id, text and value from response_id, response_text
 * and response_value, while a selected flag is kept only locally. Instances move between Android
 * components as a Parcel, and the constructor reads the four fields in the order writeToParcel
 * writes them.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackAnswer implements Parcelable {

    @JsonProperty ("response_id")
    private String response_id;
    @JsonProperty ("response_text")
    private String response_text;

    @JsonProperty ("response_value")
    private String value;

    /**
     * Jackson neither reads nor writes isSelected, so it is false after parsing. It survives
     * parceling as one byte: 1 for true, 0 for false.
     */
    @JsonIgnore
    private boolean isSelected = false;

    public FeedbackAnswer() {
    }

    protected FeedbackAnswer(Parcel in) {
        response_id = in.readString();
        response_text = in.readString();
        value = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<FeedbackAnswer> CREATOR = new Creator<FeedbackAnswer>() {
        @Override
        public FeedbackAnswer createFromParcel(Parcel in) {
            return new FeedbackAnswer(in);
        }

        @Override
        public FeedbackAnswer[] newArray(int size) {
            return new FeedbackAnswer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(response_id);
        dest.writeString(response_text);
        dest.writeString(value);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getId and getAnswer expose response_id and response_text under different names.
     */
    public String getId() {
        return response_id;
    }

    public void setId(String id) {
        this.response_id = id;
    }

    public String getAnswer() {
        return response_text;
    }

    public void setAnswer(String answer) {
        this.response_text = answer;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
