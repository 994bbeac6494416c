// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: holds only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The client's side of playing on a server; here the server is in the same process. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A menu button click, delivered to the server player's open menu when its id still matches. */
    public void m_105208_(int containerId, int buttonId) {
        Player player = minecraft.f_91074_;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.f_38840_ == containerId && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) menu.m_38946_();
    }
}
