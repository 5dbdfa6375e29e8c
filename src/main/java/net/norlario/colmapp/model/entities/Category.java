/*
 * A catalog category can be filled in three ways: Jackson binding, the recursive fromJSON reader,
 * or the Parcel constructor through CREATOR. Each path descends into the children, so a whole tree
 * is built or copied in one call. writeToParcel and the Parcel constructor must handle the same
 * eight values in the same order. If a write is added, dropped or reordered without the matching
 * read, later values are read as the wrong field.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product category of the catalog. Top-level categories hold their subcategories; products point
 * to subcategory ids. Read by Jackson from init and by fromJSON from the legacy API, and passed
 * between screens as a Parcelable (not Serializable, so putExtra stays unambiguous).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    /**
     * Hex color without the leading "#", or empty for none.
     */
    @JsonProperty("color")
    private String color;

    @JsonProperty("image")
    private String image;

    @JsonProperty("imageGrid")
    private String imageGrid;

    /**
     * A primitive, so it stays false when "is_for_adults" is absent.
     */
    @JsonProperty("is_for_adults")
    private boolean isForAdults;

    /**
     * Starts empty, so a category bound without a "sub_categories" key has an empty list, not
     * null.
     */
    @JsonProperty("sub_categories")
    private List<Category> subCategories = new ArrayList<>();

    public Category() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        color = in.readString();
        image = in.readString();
        imageGrid = in.readString();
        // The boolean travels as one byte: it is written as 1 or 0 and read back as true for any
        // nonzero value.
        isForAdults = in.readByte() != 0;
        // Each child is rebuilt through CREATOR, which in turn reads that child's own children. A
        // list written as null by writeTypedList reads back as null here.
        subCategories = in.createTypedArrayList(CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public String getImageGrid() {
        return imageGrid;
    }

    public boolean getIsForAdults() {
        return isForAdults;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    /**
     * Same keys as the Jackson binding; a missing text key leaves "", a missing "sub_categories"
     * leaves the list empty.
     */
    public void fromJSON(JSONObject jsonObject) {
        id = RestServiceHelper.getJsonString(jsonObject, "id");
        name = RestServiceHelper.getJsonString(jsonObject, "name");
        description = RestServiceHelper.getJsonString(jsonObject, "description");
        color = RestServiceHelper.getJsonString(jsonObject, "color");
        image = RestServiceHelper.getJsonString(jsonObject, "image");
        imageGrid = RestServiceHelper.getJsonString(jsonObject, "imageGrid");
        isForAdults = RestServiceHelper.getJsonBoolean(jsonObject, "is_for_adults");

        // A fresh list is made on each call, so calling fromJSON again drops the children of an
        // earlier read instead of appending to them.
        subCategories = new ArrayList<>();
        // optJSONArray returns null when the key is missing or is not an array, and then the list
        // stays empty.
        JSONArray children = jsonObject.optJSONArray("sub_categories");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the array. For example, [{...}, 5] yields one subcategory.
                if (child != null) {
                    Category subCategory = new Category();
                    subCategory.fromJSON(child);
                    subCategories.add(subCategory);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(color);
        dest.writeString(image);
        dest.writeString(imageGrid);
        dest.writeByte((byte) (isForAdults ? 1 : 0));
        // Each child is written by its own writeToParcel, which matches createTypedArrayList on
        // the read side.
        dest.writeTypedList(subCategories);
    }

    /**
     * The Parcel constructor also uses this to read the nested children.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
