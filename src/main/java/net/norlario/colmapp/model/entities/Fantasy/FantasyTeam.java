/*
 * Provides a fixed catalogue of six teams with ids "1" to "6", names and drawable logo ids. The
 * lookup methods are instance methods that rebuild the catalogue on every call and scan it. When
 * nothing matches, they return a blank team whose strings are null and whose logo is 0.
 */
package net.norlario.colmapp.model.entities.Fantasy;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;

public class FantasyTeam {

    private String entity_id;
    private String name;
    private int logo;

    /**
     * Leaves all fields at their defaults. Instances made this way also serve as the "not found"
     * result of the lookups.
     */
    public FantasyTeam() {

    }

    public FantasyTeam(String entity_id, String name, int logo) {
        this.entity_id = entity_id;
        this.name = name;
        this.logo = logo;
    }


    /**
     * A new list of new objects is built on each call, so changing the returned list or its teams
     * does not affect later calls.
     */
    public List<FantasyTeam> getAllFantasyTeams() {
        List<FantasyTeam> items = new ArrayList<>();

        FantasyTeam i1 = new FantasyTeam("1", "Licey", R.drawable.team_1);
        FantasyTeam i2 = new FantasyTeam("2", "Aguilas", R.drawable.team_2);
        FantasyTeam i3 = new FantasyTeam("3", "Escogidos", R.drawable.team_3);
        FantasyTeam i4 = new FantasyTeam("4", "Estrellas", R.drawable.team_4);
        FantasyTeam i5 = new FantasyTeam("5", "Toros", R.drawable.team_5);
        FantasyTeam i6 = new FantasyTeam("6", "Gigantes", R.drawable.team_6);

        items.add(i1);
        items.add(i2);
        items.add(i3);
        items.add(i4);
        items.add(i5);
        items.add(i6);

        return items;
    }

    /**
     * Example: getTeamById("3") returns Escogidos. getTeamById("7") or a null id matches nothing
     * and returns the blank team, since equals never matches null.
     */
    public FantasyTeam getTeamById(String entityId) {
        // Returned only when the loop finds no match.
        FantasyTeam result = new FantasyTeam();

        List<FantasyTeam> items = getAllFantasyTeams();
        for (FantasyTeam item : items) {
            if (item.getEntity_id().equals(entityId)) {
                return item;
            }
        }

        return result;

    }


    /**
     * The match is exact and case-sensitive, so "licey" does not find "Licey".
     */
    public FantasyTeam getTeamByName(String teamName) {
        FantasyTeam result = new FantasyTeam();

        List<FantasyTeam> items = getAllFantasyTeams();
        for (FantasyTeam item : items) {
            if (item.getName().equals(teamName)) {
                return item;
            }
        }

        return result;

    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }


}
