/*
 * Builds and draws a unit's command homepage (tab 32), its paged people list (tab 33) and a fixed
 * help page (tab 34) inside the host garrison screen, and turns the resulting button ids 520–538
 * into tab switches or server requests. Every value shown comes from the host's current unit
 * compound and its "Command" sub-compound, re-read on each call, so nothing here caches unit data.
 * The only state kept is the people-list page index: `action` moves it by one, and `draw` pulls it
 * back within range of the current list.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonContent;
import com.calletec.wartecmod.port.garrison.InfantryCommandGuide;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** Command homepage, people pages and help page for a unit. */
final class UnitCommandWorkspace {
    private final GuiGarrison host; private int page;
    UnitCommandWorkspace(GuiGarrison host){this.host=host;}

    private String tr(String key, Object...args){return GuiGarrison.tr("command."+key,args);}
    /**
     * Returns the "Command" sub-compound, which holds the readiness, blocker and people data read
     * by both `build` and `draw`.
     */
    private NBTTagCompound data(){return host.academyUnit().func_74775_l("Command");}
    private void text(String s,int x,int y,int w,int color){host.academyText(s,x,y,w,color);}
    private void button(int id,int x,int y,int w,String key,boolean enabled,String hint){
        host.academyButton(id,x,y,w,tr(key),enabled); host.controlHint(id,tr(hint));
    }

    /**
     * Tab 32 adds its own buttons and returns early; tab 33 adds a pager; every other tab, tab 33
     * included, gets only the full-width return button at the bottom.
     */
    void build(int tab,int x,int w){
        NBTTagCompound d=data(); NBTTagCompound u=host.academyUnit();
        boolean edit=u.func_74767_n("MayOrder"); boolean busy=d.func_74767_n("Busy");
        boolean supply=d.func_74767_n("Supply");
        // Two buttons share a row with a 4-pixel gap; with w=200, half is 98, so the right button
        // starts at x+102 and ends at x+200.
        int half=(w-4)/2;
        if(tab==32){
            String next=InfantryCommandGuide.next(u);
            // The guide's next step picks both the label and the hint key, so the top button
            // always names the step that `action` will route to for id 536.
            button(536,x,122,w,"next."+next,edit,"next_hint."+next);
            // While busy, pause/resume and cancel are enabled only if the player may order and
            // something is actually running: supply mode, an "Operation" entry, or an active
            // transport.
            if(busy){
                button(528,x,148,half,d.func_74767_n("Paused")?"resume":"pause",edit&&(supply||
                    u.func_186855_b("Operation")||u.func_74775_l("Transport").func_74767_n("Active")),"pause_hint");
                button(529,x+half+4,148,half,"cancel",edit&&(supply||u.func_186855_b("Operation")||
                    u.func_74775_l("Transport").func_74767_n("Active")),"cancel_hint");
            } else {
                // Preparing needs three flags at once (CanPrepare, BaseBound, StockReady);
                // otherwise the task button appears, and its hint shows the blocker reason to
                // editors or an observer hint to players who may not order.
                if(next.equals("prepare")) button(521,x,148,half,"prepare",edit&&d.func_74767_n("CanPrepare")&&
                        d.func_74767_n("BaseBound")&&d.func_74767_n("StockReady"),"next_hint.base");
                else button(522,x,148,half,"task",edit&&d.func_74767_n("CanTask"),edit?
                        (d.func_74779_i("Blocker").isEmpty()?"task_hint":"reason."+d.func_74779_i("Blocker")):"observer_hint");
                // Gathering is enabled only when the unit reports at least one member.
                button(523,x+half+4,148,half,"gather",edit&&d.func_74762_e("Total")>0,"gather_hint");
            }
            button(525,x,174,half,"people",true,"people_hint");
            button(524,x+half+4,174,half,"reports",true,"reports_hint");
            button(526,x,200,half,"supply",true,"supply_hint");
            button(537,x+half+4,200,half,"setup",true,"setup_hint");
            // The arm button needs both order rights and the tablet item in the player's main
            // hand; it is also disabled while no player exists.
            host.academyButton(538,x,220,w,FieldOrders.tr("arm",FieldOrders.KEY.getDisplayName()),edit&&
                Minecraft.func_71410_x().field_71439_g!=null&&Minecraft.func_71410_x().field_71439_g.func_184614_ca()
                .func_77973_b()==GarrisonContent.TABLET);
            host.controlHint(538,FieldOrders.tr("hint")+" · "+tr("coordination",d.func_74762_e("CommandSkill"),
                d.func_74762_e("Coordination")));
            button(532,x,244,half,"back",true,"back_hint");
            button(530,x+half+4,244,half,"advanced",true,"advanced_hint");
            return;
        } else if(tab==33){
            int count=d.func_150295_c("People",10).func_74745_c();
            // Pages hold four people; with 9 people, page 1 still enables "next" (8<9) but page 2
            // does not (12<9 is false).
            button(533,x,218,half,"previous",page>0,"people_hint");
            button(534,x+half+4,218,half,"next",(page+1)*4<count,"people_hint");
        }
        button(535,x,244,w,"to_command",true,"back_hint");
    }

    /**
     * Ids outside 520–538 return false so the host can offer them to other workspaces; every id in
     * the range is consumed and returns true.
     */
    boolean action(int id){
        if(id<520||id>538) return false;
        if(id==538){FieldOrders.choose(host.academyUnit());return true;}
        if(id==520||id==535){host.academyTab(32);return true;}
        if(id==537){host.academyTab(38);return true;}
        // Id 536 follows the same guide step the button showed; "prepare" is rewritten to 521 and
        // falls through to send a start request, while an unrecognised step does nothing.
        if(id==536){String next=InfantryCommandGuide.next(host.academyUnit());
            if(next.equals("setup")){host.academyTab(38);return true;}
            if(next.equals("base")){host.academyTab(29);return true;}
            if(next.equals("people")){page=0;host.academyTab(33);return true;}
            if(next.equals("reports")){host.academyTab(data().func_74767_n("Supply")?31:27);return true;}
            if(next.equals("task")){host.academyTab(26);return true;}
            if(!next.equals("prepare"))return true;
            id=521;}
        if(id==522){host.academyTab(26);return true;}
        // Reports go to formation reports (42) for a non-leaf unit, to transport (43) when a
        // transport is active, and otherwise to the supply (31) or military (27) report tab.
        if(id==524){host.academyTab(!host.academyUnit().func_74775_l("Command").func_74767_n("Leaf")?42:
                host.academyUnit().func_74775_l("Transport").func_74767_n("Active")?43:
                data().func_74767_n("Supply")?31:27);return true;}
        if(id==525){page=0;host.academyTab(33);return true;}
        if(id==526){host.academyTab(29);return true;}
        if(id==530){host.academyTab(42);return true;}
        if(id==531){host.academyTab(34);return true;}
        if(id==532){host.academyTab(10);return true;}
        // The page cannot go below zero here; its upper bound is enforced in `draw` once the list
        // length is known.
        if(id==533||id==534){page=Math.max(0,page+(id==533?-1:1));host.academyTab(33);return true;}
        boolean supply=data().func_74767_n("Supply");
        // The remaining ids become request actions, with pause and cancel picking the supply or
        // military variant from the current "Supply" flag.
        String action=id==521?"sustain_start":id==523?"military_order":id==527?"sustain_auto":
                id==528?(supply?"sustain_pause":"military_pause"):id==529?(supply?"sustain_cancel":"military_cancel"):"";
        if(!action.isEmpty()){NBTTagCompound q=host.academyRequest(action);
            // A gather request (523) carries an extra "Quick" value of "follow".
            if(id==523)q.func_74778_a("Quick","follow");host.academySend(q);} return true;
    }

    void draw(int tab,int x,int w){
        NBTTagCompound u=host.academyUnit(); NBTTagCompound d=data();
        if(tab==32){
            text(u.func_74779_i("Name"),x,54,w,0xe3ecef);
            String leader=u.func_74779_i("CommanderName");
            text(tr("commander",leader.isEmpty()?tr("unappointed"):leader),x,68,w,0xa5b8c0);
            text(tr("stage."+d.func_74779_i("Stage")),x,82,w,0x69d7c7);
            text(tr("ready",d.func_74762_e("Ready"),d.func_74762_e("Total"),
                    d.func_74762_e("BlockedPaths")),x,96,w,0xe3ecef);
            String reason=d.func_74779_i("Blocker"); text(reason.isEmpty()?
                    tr(d.func_74762_e("Ready")<d.func_74762_e("Total")?"advice_warning":"advice_hint"):
                    tr("reason."+reason),x,110,w,0xeac078);
            return;
        }
        if(tab==34){for(int i=0;i<8;i++)text(tr("help."+i),x,57+i*20,w,i==0?0x69d7c7:0xe3ecef);return;}
        // Clamps the page to the last non-empty page: 9 rows give (9-1)/4=2, so page 5 becomes 2;
        // with 0 rows, -1/4 is 0 in integer division, so the page becomes 0.
        NBTTagList rows=d.func_150295_c("People",10); page=Math.min(page,Math.max(0,(rows.func_74745_c()-1)/4));
        for(int i=0;i<4&&page*4+i<rows.func_74745_c();i++){
            // Each person takes a 39-pixel block with lines at +0, +12 and +24.
            NBTTagCompound n=rows.func_150305_b(page*4+i); int y=55+i*39;
            text(n.func_74779_i("Name")+" · "+GuiGarrison.tr("role."+n.func_74779_i("Role")),x,y,w,0xe3ecef);
            // A blocking reason takes precedence over advice, and only the key "ready" is drawn in
            // green.
            String why=n.func_74779_i("Reason"); if(why.isEmpty())why=n.func_74779_i("Advice");
            text(tr("reason."+why),x,y+12,w,why.equals("ready")?0x88db9d:0xeac078);
            String nav=n.func_74779_i("Navigation");
            // A blocked route replaces the person's status line.
            text(nav.equals("BLOCKED")?tr("route_blocked"):
                GuiGarrison.tr("status."+n.func_74779_i("Status")),x,y+24,w,0xa5b8c0);
        }
        if(rows.func_74745_c()==0)text(tr("empty"),x,70,w,0xe3ecef);
    }
}
