package com.calletec.wartecmod.port.integration;

/** Something that belongs to a faction team (tiles, garrison soldiers). */
public interface ITeamOwned {
    String getOwnerTeam();

    void setOwnerTeam(String team);
}
