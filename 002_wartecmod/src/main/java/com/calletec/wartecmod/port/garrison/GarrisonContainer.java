/*
 * Backs a garrison screen opened from one of four sources: a garrison NPC or command vehicle found
 * by entity id, a planning terminal block, or a tablet held in the hotbar. The constructor picks
 * the source from the coordinates it is given. It adds slots only when an NPC is found: 18 NPC
 * slots, then the player's main inventory and hotbar. The validity check ties every source to the
 * opening player's planning scope and adds a distance or held-item rule for each source.
 * Shift-click moves stacks between the NPC and player slots.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public final class GarrisonContainer extends Container {
    /**
     * Passed to openGui when button 1 reopens the screen in tablet mode.
     */
    public static final int GUI = 90;
    public final EntityGarrisonNpc npc; public final EntityWarTechBase command; public final TileEntityPlanningTerminal terminal;
    /**
     * tabletSlot is the hotbar index taken from x when y is -2, and -1 otherwise.
     */
    public final EntityPlayer actor; public final String scope; public final int tabletSlot; public long lastFetch=-100, lastMutation=-100;
    public boolean clientMayOrder; public String buildPreview, buildKind; public int buildRotation; public BlockPos buildOrigin; public long buildFingerprint, buildTime;

    // y selects the source: -1/-3 entity id in x, -2 tablet hotbar slot in x, >=0 block position
    public GarrisonContainer(EntityPlayer player,int x,int y,int z){
        // The scope is captured once at open, and every later validity check compares players and
        // sources against it.
        actor=player; scope=PlanningAccessPolicy.scope(player);
        // Entity lookup happens only for y of -1 or -3, so every other source leaves npc and
        // command null.
        Entity e=(y==-1||y==-3)?player.field_70170_p.func_73045_a(x):null; npc=e instanceof EntityGarrisonNpc?(EntityGarrisonNpc)e:null; command=e instanceof EntityWarTechBase?(EntityWarTechBase)e:null;
        TileEntity tile=y>=0?player.field_70170_p.func_175625_s(new BlockPos(x,y,z)):null; terminal=tile instanceof TileEntityPlanningTerminal?(TileEntityPlanningTerminal)tile:null; tabletSlot=y==-2?x:-1;
        // Without an NPC no slots are added, so terminal, truck and tablet screens have an empty
        // slot list.
        if(npc==null) return;
        // Container slots 0–17 map to NPC inventory indices 0–17. The client side uses
        // clientMayOrder, and the server asks the NPC whether the opening actor may use it.
        for(int r=0;r<2;r++) for(int c=0;c<9;c++){ int i=r*9+c; func_75146_a(new Slot(npc,i,8+c*18,26+r*18){@Override public boolean func_75214_a(ItemStack st){ return (npc.field_70170_p.field_72995_K?clientMayOrder:npc.func_70300_a(actor)) && npc.func_94041_b(i,st);} @Override public boolean func_82869_a(EntityPlayer p){return npc.field_70170_p.field_72995_K?clientMayOrder:npc.func_70300_a(p);}});}
        // Player main inventory indices 9–35 become container slots 18–44, and hotbar indices 0–8
        // become slots 45–53.
        for(int r=0;r<3;r++) for(int c=0;c<9;c++) func_75146_a(new Slot(player.field_71071_by,9+r*9+c,8+c*18,85+r*18));
        for(int c=0;c<9;c++) func_75146_a(new Slot(player.field_71071_by,c,8+c*18,143));
    }
    @Override public boolean func_75145_c(EntityPlayer p){
        // A dead or spectating player, or one from another scope, loses access whatever the
        // source.
        if(p==null||p.field_70128_L||p.func_175149_v()||!PlanningAccessPolicy.same(scope,PlanningAccessPolicy.scope(p))) return false;
        // 64 is a squared distance, so the NPC must stay within 8 blocks.
        if(npc!=null) return npc.field_70170_p==p.field_70170_p&&npc.func_70089_S()&&p.func_70068_e(npc)<=64&&PlanningAccessPolicy.same(scope,npc.scope());
        if(terminal!=null) return terminal.mayUse(p);
        // Only command trucks qualify, and 1024 squared means within 32 blocks.
        if(command!=null) return command.getProfile()==WarTechEntityProfile.COMMAND_TRUCK&&command.field_70170_p==p.field_70170_p&&!command.field_70128_L&&p.func_70068_e(command)<=1024&&PlanningAccessPolicy.same(scope,PlanningAccessPolicy.scope(command));
        // The tablet screen stays valid only while that hotbar slot is selected and still holds a
        // tablet.
        return tabletSlot>=0&&tabletSlot<9&&p.field_71071_by.field_70461_c==tabletSlot&&p.field_71071_by.func_70301_a(tabletSlot).func_77973_b()==GarrisonContent.TABLET;
    }
    public double x(){return npc!=null?npc.field_70165_t:command!=null?command.field_70165_t:terminal!=null?terminal.func_174877_v().func_177958_n():actor.field_70165_t;}
    public double z(){return npc!=null?npc.field_70161_v:command!=null?command.field_70161_v:terminal!=null?terminal.func_174877_v().func_177952_p():actor.field_70161_v;}
    /**
     * The distance is horizontal and compared squared: an entity 300 east and 400 north gives
     * 250000, which is within 262144.
     */
    public boolean within(Entity e){return e!=null&&e.field_70170_p==actor.field_70170_p&&(e.field_70165_t-x())*(e.field_70165_t-x())+(e.field_70161_v-z())*(e.field_70161_v-z())<=512*512;}
    /**
     * On the server, button 1 reopens the screen in tablet mode keyed to the current hotbar slot.
     */
    @Override public boolean func_75140_a(EntityPlayer p,int slot){if(slot==1&&npc!=null&&func_75145_c(p)&&!p.field_70170_p.field_72995_K){ p.openGui(WarTechReforged.instance,GUI,p.field_70170_p,p.field_71071_by.field_70461_c,-2,0); return true;} return false;}
    @Override public ItemStack func_82846_b(EntityPlayer p,int idx){
        if(npc==null||!npc.func_70300_a(p)||idx<0||idx>=field_75151_b.size()) return ItemStack.field_190927_a; Slot s=field_75151_b.get(idx); if(!s.func_75216_d()) return ItemStack.field_190927_a; ItemStack st=s.func_75211_c(), copy=st.func_77946_l();
        // NPC slots move into the player slots from index 18 to the end, filling from the back.
        if(idx<18){if(!func_75135_a(st,18,field_75151_b.size(),true)) return ItemStack.field_190927_a;}
        else if(st.func_77973_b()==GarrisonContent.CARBINE||InfantryContent.weapon(st)){if(!func_75135_a(st,0,1,false)&&!func_75135_a(st,1,17,false)) return ItemStack.field_190927_a;}
        else if(!func_75135_a(st,1,17,false)) return ItemStack.field_190927_a;
        // Returns a copy of the original stack, or an empty stack when nothing could move.
        if(st.func_190926_b()) s.func_75215_d(ItemStack.field_190927_a); else s.func_75218_e(); s.func_190901_a(p,st); return copy;
    }
}
