/*
 * Models a raffle as read from JSON: description and outcome texts, banner URLs, date strings, a
 * numeric status, and flags for winner, participation and filtering. Jackson binds each field by
 * its annotated key and skips unknown keys. Three of the flags go through NumericBooleanSerializer
 * when written back to JSON. For passing between Android components, writeToParcel and the Parcel
 * constructor copy all eighteen fields in the same order, encoding each boolean as one byte.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.norlario.colmapp.utils.NumericBooleanSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Raffle implements Parcelable {

    @JsonProperty("id") private int id;
    @JsonProperty("name") private String name;
    @JsonProperty("description") private String description;
    @JsonProperty("end_description") private String endDescription;
    @JsonProperty("winner_description") private String winnerDescription;
    @JsonProperty("loser_description") private String loserDescription;
    @JsonProperty("main_banner_url") private String mainBanner;
    @JsonProperty("inner_banner_url") private String innerBanner;
    @JsonProperty("start_date") private String startDate;
    @JsonProperty("end_date") private String endDate;
    @JsonProperty("status") private int status;
    @JsonProperty("creation_date") private String creationDate;
    /**
     * The custom serializer applies only when this object is written to JSON. Reading the key uses
     * Jackson's normal boolean binding.
     */
    @JsonProperty("has_winner") @JsonSerialize(using = NumericBooleanSerializer.class) private boolean hasWinner;
    @JsonProperty("is_winner") @JsonSerialize(using = NumericBooleanSerializer.class) private boolean isWinner;
    @JsonProperty("base_legal") private String base_legal;
    @JsonProperty("has_filter") @JsonSerialize(using = NumericBooleanSerializer.class) private boolean hasFilter;
    /**
     * Unlike the three flags above, isParticipating has no custom serializer, so Jackson writes it
     * to JSON with its default boolean handling.
     */
    @JsonProperty("is_participant") private boolean isParticipating;
    /**
     * Stays 0 when the JSON has no such key.
     */
    @JsonProperty("orders_participating_amount") private int ordersParticipatingAmount = 0;

    /**
     * Jackson uses this no-argument constructor to create the instance before it fills the fields.
     */
    public Raffle() {  }

    /**
     * Reads fields back in writeToParcel's order. That order is id, the nine strings from name
     * through endDate, status, creationDate, two flag bytes, base_legal, two more flag bytes and
     * the participating count. A value out of position would shift every later one.
     */
    public Raffle(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        endDescription = in.readString();
        winnerDescription = in.readString();
        loserDescription = in.readString();
        mainBanner = in.readString();
        innerBanner = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        status = in.readInt();
        creationDate = in.readString();
        // Any nonzero byte reads as true. writeToParcel writes only 1 or 0, so true goes out as 1
        // and comes back as true.
        hasWinner = in.readByte() != 0;
        isWinner = in.readByte() != 0;
        base_legal = in.readString();
        hasFilter = in.readByte() != 0;
        isParticipating = in.readByte() != 0;
        ordersParticipatingAmount = in.readInt();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasWinner() {
        return hasWinner;
    }

    public void setHasWinner(boolean hasWinner) {
        this.hasWinner = hasWinner;
    }

    public boolean isWinner() {
        return isWinner;
    }

    public void setWinner(boolean winner) {
        isWinner = winner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDescription() {
        return endDescription;
    }

    public void setEndDescription(String endDescription) {
        this.endDescription = endDescription;
    }

    public String getWinnerDescription() {
        return winnerDescription;
    }

    public void setWinnerDescription(String winnerDescription) {
        this.winnerDescription = winnerDescription;
    }

    public String getLoserDescription() {
        return loserDescription;
    }

    public void setLoserDescription(String loserDescription) {
        this.loserDescription = loserDescription;
    }

    public String getMainBanner() {
        return mainBanner;
    }

    public void setMainBanner(String mainBanner) {
        this.mainBanner = mainBanner;
    }

    public String getInnerBanner() {
        return innerBanner;
    }

    public void setInnerBanner(String innerBanner) {
        this.innerBanner = innerBanner;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String start_date) {
        this.startDate = start_date;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String end_date) {
        this.endDate = end_date;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creation_date) {
        this.creationDate = creation_date;
    }

    public String getBase_legal() {
        return base_legal;
    }

    public void setBase_legal(String base_legal) {
        this.base_legal = base_legal;
    }

    public boolean isHasFilter() {
        return hasFilter;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(endDescription);
        dest.writeString(winnerDescription);
        dest.writeString(loserDescription);
        dest.writeString(mainBanner);
        dest.writeString(innerBanner);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(status);
        dest.writeString(creationDate);
        // Each boolean goes out as one byte, 1 for true and 0 for false. The byte positions, split
        // around base_legal, must match the reads in the constructor.
        dest.writeByte((byte) (hasWinner ? 1 : 0));
        dest.writeByte((byte) (isWinner ? 1 : 0));
        dest.writeString(base_legal);
        dest.writeByte((byte) (hasFilter ? 1 : 0));
        dest.writeByte((byte) (isParticipating ? 1 : 0));
        dest.writeInt(ordersParticipatingAmount);
    }

    /**
     * Android finds this static field by name, and createFromParcel simply calls the Parcel
     * constructor.
     */
    public static final Creator<Raffle> CREATOR = new Creator<Raffle>() {
        @Override
        public Raffle createFromParcel(Parcel in) {
            return new Raffle(in);
        }

        @Override
        public Raffle[] newArray(int size) {
            return new Raffle[size];
        }
    };

    public int getOrdersParticipatingAmount() {
        return ordersParticipatingAmount;
    }

    public void setOrdersParticipatingAmount(int ordersParticipatingAmount) {
        this.ordersParticipatingAmount = ordersParticipatingAmount;
    }

    public boolean isParticipating() {
        return isParticipating;
    }

    public void setParticipating(boolean participating) {
        isParticipating = participating;
    }
}
