/*
 * Describes one map filter chip: its kind, whether it is selected, its icons, and its text, icon
 * and background colors for both states. It has no JSON binding and moves between components only
 * as a Parcelable. Each enum is flattened to its ordinal, with -1 for null. The two optional icon
 * ids go through writeValue so that null survives, and the four colors are plain ints. Everything
 * is read back in the order it is written.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class MapFilter implements Parcelable {
    private Type type;
    /**
     * New filters start unselected. setState can later store null, which the parcel encodes as -1.
     */
    private State state = State.UNSELECTED;
    private Integer iconResource;
    private Integer iconResourceSmall;
    private int unselectedTextAndIconColor;
    private int selectedtextAndIconColor;
    private int unselectedBackgroundColor;
    private int selectedBackgroundColor;

    public MapFilter() {

    }

    //Parcelable
    protected MapFilter(Parcel in) {
        int type_aux = in.readInt();
        // The stored ordinal is mapped back through Type.values(), so the enum's declaration order
        // is part of the parcel format. SUGGESTED is written as 2 and read back as values()[2];
        // reordering the constants would change what a stored 2 decodes to.
        type = type_aux == -1 ? null : Type.values()[type_aux];
        int state_aux = in.readInt();
        state = state_aux == -1 ? null : State.values()[state_aux];
        // readValue returns the boxed Integer or null, mirroring writeValue, which is why the icon
        // ids are Integer rather than int.
        iconResource = (Integer) in.readValue(Integer.class.getClassLoader());
        iconResourceSmall = (Integer) in.readValue(Integer.class.getClassLoader());
        unselectedTextAndIconColor = in.readInt();
        selectedtextAndIconColor = in.readInt();
        unselectedBackgroundColor = in.readInt();
        selectedBackgroundColor = in.readInt();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Integer getIconResource() {
        return iconResource;
    }

    public void setIconResource(Integer iconResource) {
        this.iconResource = iconResource;
    }

    public Integer getIconResourceSmall() {
        return iconResourceSmall;
    }

    public void setIconResourceSmall(Integer iconResourceSmall) {
        this.iconResourceSmall = iconResourceSmall;
    }

    public int getSelectedtextAndIconColor() {
        return selectedtextAndIconColor;
    }

    public void setSelectedtextAndIconColor(int selectedtextAndIconColor) {
        this.selectedtextAndIconColor = selectedtextAndIconColor;
    }

    public int getUnselectedTextAndIconColor() {
        return unselectedTextAndIconColor;
    }

    public void setUnselectedTextAndIconColor(int unselectedTextAndIconColor) {
        this.unselectedTextAndIconColor = unselectedTextAndIconColor;
    }

    public int getUnselectedBackgroundColor() {
        return unselectedBackgroundColor;
    }

    public void setUnselectedBackgroundColor(int unselectedBackgroundColor) {
        this.unselectedBackgroundColor = unselectedBackgroundColor;
    }

    public int getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override

    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: two enum ordinals, two
        // nullable icon ids, the unselected then selected text colors, and the unselected then
        // selected background colors.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeValue(iconResource);
        dest.writeValue(iconResourceSmall);
        dest.writeInt(unselectedTextAndIconColor);
        dest.writeInt(selectedtextAndIconColor);
        dest.writeInt(unselectedBackgroundColor);
        dest.writeInt(selectedBackgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapFilter> CREATOR = new Creator<MapFilter>() {
        @Override
        public MapFilter createFromParcel(Parcel in) {
            return new MapFilter(in);
        }

        @Override
        public MapFilter[] newArray(int size) {
            return new MapFilter[size];
        }
    };

    public enum Type {
        /**
         * Each constant carries a display label through getLabel, but the parcel stores only the
         * ordinal, not the label.
         */
        FAVORITES("Favoritos"), NEW("Nuevos"), SUGGESTED("Sugeridos");

        private String label;

        Type(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum State {
        SELECTED, UNSELECTED
    }
}
