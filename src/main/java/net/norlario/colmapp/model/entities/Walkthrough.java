/*
 * Holds one walkthrough page: an image id, a workeable flag and a caption. It is a plain holder
 * with no parsing.
 */
package net.norlario.colmapp.model.entities;

public class Walkthrough {
    /**
     * An Integer rather than an int, so it is null when the no-arg constructor is used, while
     * workeable defaults to false.
     */
    private Integer image;
    private boolean workeable;
    private String caption;

    public Walkthrough() {
    }

    public Walkthrough(Integer image, boolean workeable, String caption) {
        this.image = image;
        this.workeable = workeable;
        this.caption = caption;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    public boolean isWorkeable() {
        return workeable;
    }

    public void setWorkeable(boolean workeable) {
        this.workeable = workeable;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
