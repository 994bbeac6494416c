// Stand-in for the host class net.minecraft.inventory.Container: holds only the members this mod calls.
// Moves stacks through its slots; listeners (the player's client side) hear of every slot change.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public abstract class Container {
    public NonNullList<ItemStack> field_75153_a = NonNullList.func_191196_a();
    public List<Slot> field_75151_b = new ArrayList<>();
    public int field_75152_c;
    protected List<IContainerListener> field_75149_d = new ArrayList<>();

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        field_75153_a.add(ItemStack.field_190927_a);
        return slot;
    }

    public Slot func_75139_a(int index) { return field_75151_b.get(index); }

    public void func_75132_a(IContainerListener listener) {
        if (field_75149_d.contains(listener)) throw new IllegalArgumentException("Listener already listening");
        field_75149_d.add(listener);
        listener.func_71110_a(this, func_75138_a());
        func_75142_b();
    }

    public NonNullList<ItemStack> func_75138_a() {
        NonNullList<ItemStack> list = NonNullList.func_191196_a();
        for (Slot s : field_75151_b) list.add(s.func_75211_c());
        return list;
    }

    /** Tells the listeners of every slot whose stack changed since the last call. */
    public void func_75142_b() {
        for (int i = 0; i < field_75151_b.size(); i++) {
            ItemStack now = field_75151_b.get(i).func_75211_c();
            if (!ItemStack.func_77989_b(field_75153_a.get(i), now)) {
                ItemStack copy = now.func_190926_b() ? ItemStack.field_190927_a : now.func_77946_l();
                field_75153_a.set(i, copy);
                for (IContainerListener l : field_75149_d) l.func_71111_a(this, i, copy);
            }
        }
    }

    public abstract boolean func_75145_c(EntityPlayer player);

    public boolean func_75140_a(EntityPlayer player, int id) { return false; }
    public void func_75137_b(int id, int value) { }
    public void func_75141_a(int slot, ItemStack stack) { func_75139_a(slot).func_75215_d(stack); }

    public ItemStack func_82846_b(EntityPlayer player, int index) { return ItemStack.field_190927_a; }

    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        if (!inv.func_70445_o().func_190926_b()) {
            player.func_71019_a(inv.func_70445_o(), false);
            inv.func_70437_b(ItemStack.field_190927_a);
        }
    }

    /** Pick-up clicks move stacks between the slot and the held stack; quick-move asks func_82846_b; swap trades with a hotbar slot. */
    public ItemStack func_184996_a(int slotId, int button, ClickType type, EntityPlayer player) {
        InventoryPlayer inv = player.field_71071_by;
        // A negative slot id returns empty at once here, while the game's Container treats id -999
        // with a pick-up click as a click outside the window and drops the held stack (all of it
        // on button 0, one item on button 1).
        if (slotId < 0 || slotId >= field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = field_75151_b.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack result = ItemStack.field_190927_a;
            for (ItemStack moved = func_82846_b(player, slotId); !moved.func_190926_b() && ItemStack.func_179545_c(slot.func_75211_c(), moved); moved = func_82846_b(player, slotId))
                result = moved.func_77946_l();
            return result;
        }
        if (type == ClickType.SWAP && button >= 0 && button < 9) {
            ItemStack hotbar = inv.func_70301_a(button), here = slot.func_75211_c();
            if (!here.func_190926_b() && !slot.func_82869_a(player) || !hotbar.func_190926_b() && !slot.func_75214_a(hotbar)) return ItemStack.field_190927_a;
            inv.func_70299_a(button, here.func_77946_l());
            slot.func_75215_d(hotbar.func_77946_l());
            return here;
        }
        // THROW, CLONE, QUICK_CRAFT and PICKUP_ALL do nothing in this stub, while the game drops
        // items, makes creative copies, spreads dragged stacks and gathers matching stacks for
        // them.
        if (type != ClickType.PICKUP) return ItemStack.field_190927_a;
        ItemStack held = inv.func_70445_o(), here = slot.func_75211_c();
        if (here.func_190926_b()) {
            if (!held.func_190926_b() && slot.func_75214_a(held)) {
                int n = Math.min(button == 0 ? held.func_190916_E() : 1, slot.func_178170_b(held));
                slot.func_75215_d(held.func_77979_a(n));
            }
        } else if (slot.func_82869_a(player)) {
            if (held.func_190926_b()) {
                int n = button == 0 ? here.func_190916_E() : (here.func_190916_E() + 1) / 2;
                inv.func_70437_b(slot.func_75209_a(n));
                slot.func_190901_a(player, inv.func_70445_o());
            } else if (slot.func_75214_a(held)) {
                if (ItemStack.func_179545_c(here, held) && ItemStack.func_77970_a(here, held)) {
                    int n = Math.min(button == 0 ? held.func_190916_E() : 1, slot.func_178170_b(held) - here.func_190916_E());
                    if (n > 0) {
                        held.func_190918_g(n);
                        here.func_190917_f(n);
                        slot.func_75218_e();
                    }
                } else if (held.func_190916_E() <= slot.func_178170_b(held)) {
                    slot.func_75215_d(held);
                    inv.func_70437_b(here);
                }
            }
        }
        func_75142_b();
        return here;
    }

    /** Moves the stack into the slot range (backwards when asked), merging first, then into empty slots. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.func_77985_e())
            for (int i = reverse ? end - 1 : start; !stack.func_190926_b() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = field_75151_b.get(i);
                ItemStack here = slot.func_75211_c();
                if (!here.func_190926_b() && ItemStack.func_179545_c(stack, here) && ItemStack.func_77970_a(stack, here)) {
                    int max = Math.min(slot.func_178170_b(stack), stack.func_77976_d());
                    int n = Math.min(stack.func_190916_E(), max - here.func_190916_E());
                    if (n > 0) {
                        stack.func_190918_g(n);
                        here.func_190917_f(n);
                        slot.func_75218_e();
                        moved = true;
                    }
                }
            }
        for (int i = reverse ? end - 1 : start; !stack.func_190926_b() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = field_75151_b.get(i);
            if (slot.func_75211_c().func_190926_b() && slot.func_75214_a(stack)) {
                slot.func_75215_d(stack.func_77979_a(Math.min(stack.func_190916_E(), slot.func_178170_b(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
