// Stand-in for net.minecraft.world.scores.Team: holds only the members this mod calls.
package net.minecraft.world.scores;

public class Team {
    private final String name;

    public Team(String name) {
        this.name = name;
    }

    public String m_5758_() {
        return name;
    }
}
