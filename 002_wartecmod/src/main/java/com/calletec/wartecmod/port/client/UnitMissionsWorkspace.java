/*
 * Shows a unit's formation reports (tab 42), paging through child units four at a time, and its
 * transport controls on the other tab, where the player binds vehicles, sets a goal and starts,
 * pauses or cancels the trip. `action` handles ids 710–720: navigation, copying the player's
 * position into the goal field, or sending a "military_transport_" request through the host.
 * Starting needs the goal field to parse as three integers, which are packed into the request. The
 * page index is the only local state; `draw` keeps it within the child list.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

/** Formation reports and transport commands for a unit. */
final class UnitMissionsWorkspace {
    private final GuiGarrison host; private int page;
    UnitMissionsWorkspace(GuiGarrison host){this.host=host;}
    private String tr(String key,Object...args){return GuiGarrison.tr("missions."+key,args);}
    private void text(String s,int x,int y,int w,int color){host.academyText(s,x,y,w,color);}
    private NBTTagCompound unit(){return host.academyUnit();}
    private NBTTagCompound transport(){return unit().func_74775_l("Transport");}

    void build(int tab,int x,int w){
        boolean edit=unit().func_74767_n("MayOrder"); boolean busy=unit().func_74775_l("Command").func_74767_n("Busy");
        int half=(w-4)/2;
        if(tab==42){
            int count=unit().func_74775_l("FormationView").func_150295_c("Children",10).func_74745_c();
            host.academyButton(710,x,185,half,tr("previous"),page>0); host.academyButton(711,x+half+4,185,half,tr("next"),(page+1)*4<count);
            host.academyButton(712,x,210,w,tr("transport"),true); host.academyButton(713,x,236,w,tr("advanced"),true); return;
        }
        // Binding, clearing and "here" need order rights and an idle unit.
        NBTTagCompound t=transport(); boolean active=t.func_74767_n("Active");
        host.academyButton(714,x,117,half,tr("bind"),edit&&!busy);
        host.academyButton(715,x+half+4,117,half,tr("clear"),edit&&!busy);
        // The goal field shows the saved goal, stored as a packed long, and falls back to the
        // player's current position; the field accepts up to 40 characters.
        BlockPos goal=t.func_74764_b("Goal")?BlockPos.func_177969_a(t.func_74763_f("Goal")):host.mcPosition();
        host.academyField("TransportGoal",x,173,w,goal.func_177958_n()+" "+goal.func_177956_o()+" "+goal.func_177952_p(),40);
        host.academyButton(716,x,145,w,tr("here"),edit&&!busy);
        // An active transport offers pause/resume and cancel; otherwise start requires an idle
        // unit of 1 to 16 members and at least one bound vehicle.
        if(active){host.academyButton(718,x,205,half,tr(t.func_74767_n("Paused")?"resume":"pause"),edit);
            host.academyButton(719,x+half+4,205,half,tr("cancel"),edit);}
        else host.academyButton(717,x,205,w,tr("start"),edit&&!busy&&unit().func_74762_e("Count")>0&&
            unit().func_74762_e("Count")<=16&&t.func_150295_c("Vehicles",10).func_74745_c()>0);
        host.academyButton(720,x,241,w,tr("back"),true);
    }

    boolean action(int id){
        if(id<710||id>720)return false;
        // The page only has a lower bound here; `draw` caps it at the last page.
        if(id==710||id==711){page=Math.max(0,page+(id==710?-1:1));host.academyTab(42);return true;}
        if(id==712){host.academyTab(43);return true;}
        if(id==713){host.academyTab(11);return true;}
        if(id==720){host.academyTab(32);return true;}
        if(id==716){BlockPos p=host.mcPosition();host.academySetField("TransportGoal",
            p.func_177958_n()+" "+p.func_177956_o()+" "+p.func_177952_p());return true;}
        // Every id not handled above maps to an action name; 719 is the only id left for the final
        // "cancel" branch.
        String action=id==714?"bind":id==715?"clear":id==717?"start":id==718?"pause":"cancel";
        NBTTagCompound q=host.academyRequest("military_transport_"+action);
        // The goal must be exactly three whitespace-separated integers, so " 10  64 -5 " gives
        // (10, 64, -5); "10 64" or a non-number raises a RuntimeException, reports a coordinates
        // error and sends nothing.
        if(id==717){try{String[] p=host.academyFieldValue("TransportGoal").trim().split("\\s+");if(p.length!=3)
            throw new IllegalArgumentException();q.func_74772_a("Goal",new BlockPos(Integer.parseInt(p[0]),
            Integer.parseInt(p[1]),Integer.parseInt(p[2])).func_177986_g());}catch(RuntimeException bad)
            {host.academyError("coordinates");return true;}}
        host.academySend(q); return true;
    }

    void draw(int tab,int x,int w){
        if(tab==42){
            text(tr("reports"),x,54,w,0x69d7c7);NBTTagList children=unit().func_74775_l("FormationView").func_150295_c("Children",10);
            // Same clamp as the people list: 5 children allow pages 0 and 1 only.
            page=Math.min(page,Math.max(0,(children.func_74745_c()-1)/4));
            for(int i=0;i<4&&page*4+i<children.func_74745_c();i++){NBTTagCompound c=children.func_150305_b(page*4+i);int y=69+i*28;
                text(c.func_74779_i("Name")+" / "+GuiGarrison.tr("role."+c.func_74779_i("Role")),x,y,w,0xe3ecef);String reason=c.func_74779_i("Report");
                String blocker=c.func_74779_i("Reason");
                // The status text prefers a blocking error, then a tactical report, then the
                // child's plain state.
                text(c.func_74762_e("Ready")+"/"+c.func_74762_e("Total")+" · "+(!blocker.isEmpty()?GuiGarrison.tr("error."+blocker):reason.isEmpty()?tr("state."+c.func_74779_i("State")):
                    GuiGarrison.tr("tactical.report."+reason)),x,y+12,w,0xa5b8c0);}
            if(children.func_74745_c()==0)text(tr("leaf"),x,78,w,0xa5b8c0);return;
        }
        // Capacity shows the vehicle count and six seats per vehicle, so 3 vehicles show 18.
        NBTTagCompound t=transport();text(tr("transport"),x,54,w,0x69d7c7);text(tr("capacity",
            t.func_150295_c("Vehicles",10).func_74745_c(),t.func_150295_c("Vehicles",10).func_74745_c()*6),x,68,w,0xe3ecef);
        // An empty transport reason is shown as "idle".
        host.controlWrap(tr("help"),x,82,w,0xa5b8c0);String reason=t.func_74779_i("Reason");text(tr("reason."+(reason.isEmpty()?"idle":reason)),x,229,w,0xeac078);
    }
}
