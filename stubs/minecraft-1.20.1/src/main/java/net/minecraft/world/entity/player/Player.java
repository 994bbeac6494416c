// Stand-in for net.minecraft.world.entity.player.Player: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();
    public final InventoryMenu f_36095_;
    /** Host side: the menu the player has open (the inventory menu when none is). */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // Always the offline-mode UUID from the name; Minecraft takes the UUID from the game
        // profile it is given.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.f_36095_ = new InventoryMenu(inventory);
        this.containerMenu = f_36095_;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getOffhand();
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** Shows a chat or action-bar message; the stand-in keeps them in order. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void m_6915_() {
        containerMenu = f_36095_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
    }

    /** Host side. */
    public String getName() {
        return name;
    }

    public List<Component> getMessages() {
        return messages;
    }

    @Override
    public float getEyeHeight() {
        // Fixed at the standing value; in Minecraft a player's eye height follows its pose, lower
        // when crouching, swimming or sleeping.
        return 1.62F;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only the inventory is read back; Minecraft's player also loads abilities, experience and
        // more from its tag.
        inventory.load(tag.getCompound("Inventory"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        CompoundTag inventoryTag = new CompoundTag();
        inventory.save(inventoryTag);
        tag.m_128365_("Inventory", inventoryTag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
