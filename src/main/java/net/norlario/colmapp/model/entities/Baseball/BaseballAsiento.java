package net.norlario.colmapp.model.entities.Baseball;

/**
 * One seat of a row, known only by its name.
 */
public class BaseballAsiento {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
