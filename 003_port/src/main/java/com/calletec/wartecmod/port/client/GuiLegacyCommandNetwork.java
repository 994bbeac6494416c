/*
 * Client screen for a command-post entity: a pannable, zoomable map of faction stations, sector
 * borders, terrain and radar tracks, beside a paged list, a detail panel and the player inventory.
 * Map state (viewX/viewZ and zoomIndex) changes through buttons, dragging, the wheel and list
 * clicks, and most changes call requestSnapshot, which sends the view centre and radius to the
 * server. The reply is never stored here: every draw and click reads
 * FactionCommandClient.getSnapshot() again, so it always uses the latest data. The background pass
 * rebuilds marks and labels, and the next click and tooltip tests use them. A selection is kept as
 * a type plus id, or as a contact entity id, and is looked up again in each new snapshot.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;
import com.calletec.wartecmod.port.network.CommandMapViewport;
import com.calletec.wartecmod.port.network.FactionCommandRequestMessage;
import com.calletec.wartecmod.port.network.FactionCommandSnapshot;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;

import org.lwjgl.input.Mouse;

public final class GuiLegacyCommandNetwork extends GuiContainer
{
    /**
     * The map rectangle sits at GUI offset (MX, MY) and is MW×MH pixels. Every map draw is clipped
     * to it, and inside() tests against it. autoFit stays true until the first non-empty snapshot
     * has been fitted or the user moves the view.
     */
    private static final int MX=12;private static final int MY=44;private static final int MW=320;private static final int MH=180;private final EntityWarTechBase command;private int refreshTicks;private int zoomIndex=2;private int page;private int tab;private int selectedContact=-1;private int selectedType=-1;private long selectedNode;private double viewX;private double viewZ;private boolean autoFit=true;private int dragX;private int dragY;private double dragViewX;private double dragViewZ;private boolean dragging;
    /**
     * Station marks where drawMap actually drew them, which may be moved from their true
     * positions. Click selection and hover tooltips test against these.
     */
    private final List<Mark> marks=new ArrayList<Mark>();
    /**
     * Screen rectangles {x1, y1, x2, y2} of the map labels drawn this frame. mapLabel uses them to
     * avoid overlaps, and drawMap clears them first.
     */
    private final List<int[]> labels=new ArrayList<int[]>();
    private static final class Mark{final FactionCommandSnapshot.Node n;final int x;final int y;Mark(FactionCommandSnapshot.Node n,int x,int y){this.n=n;this.x=x;this.y=y;}}
    /**
     * The GUI is 540×374, and the map starts centred on the command post's X/Z position.
     */
    public GuiLegacyCommandNetwork(InventoryPlayer inventory,EntityWarTechBase command){super(new ContainerLegacyEntity(inventory,command,ContainerLegacyEntity.Layout.COMMAND));this.command=command;field_146999_f=540;field_147000_g=374;viewX=command.field_70165_t;viewZ=command.field_70161_v;}
    private String tr(String key,Object...args){return GuiTheme.tr("cmd."+key,args);} private FactionCommandSnapshot snapshot(){return FactionCommandClient.getSnapshot();}
    /**
     * Buttons 1–6 act on the map, 10–11 switch the list tab, 12–13 page the list, and 99 opens
     * planning. The first snapshot request is sent once the buttons exist.
     */
    @Override public void func_73866_w_(){super.func_73866_w_();field_146292_n.clear();field_146292_n.add(new WarTechGuiButton(1,field_147003_i+12,field_147009_r+238,24,17,"+"));field_146292_n.add(new WarTechGuiButton(2,field_147003_i+40,field_147009_r+238,24,17,"-"));field_146292_n.add(new WarTechGuiButton(3,field_147003_i+68,field_147009_r+238,88,17,tr("center")));field_146292_n.add(new WarTechGuiButton(6,field_147003_i+160,field_147009_r+238,84,17,tr("fit")));field_146292_n.add(new WarTechGuiButton(10,field_147003_i+340,field_147009_r+29,92,20,tr("stations")));field_146292_n.add(new WarTechGuiButton(11,field_147003_i+436,field_147009_r+29,92,20,tr("tracks")));field_146292_n.add(new WarTechGuiButton(12,field_147003_i+490,field_147009_r+163,17,13,"<"));field_146292_n.add(new WarTechGuiButton(13,field_147003_i+510,field_147009_r+163,17,13,">"));VehiclePanelControls.add(field_146292_n,field_147003_i,field_147009_r,field_146999_f,field_147000_g);field_146292_n.add(new WarTechGuiButton(99,field_147003_i+250,field_147009_r+238,160,17,I18n.func_135052_a("planning.title")));requestSnapshot();}
    /**
     * Auto-fit runs only once the snapshot has stations, and then requests again because the zoom
     * changed. The page is clamped because the list can shrink between snapshots: with 13 rows the
     * last page is (13−1)/6 = 2, and with 0 rows (−1)/6 truncates to 0. A refresh goes out every
     * 20 ticks.
     */
    @Override public void func_73876_c(){super.func_73876_c();if(autoFit&&snapshot().nodes.length>0){fit();autoFit=false;requestSnapshot();}page=Math.min(page,Math.max(0,(rowCount()-1)/6));if(++refreshTicks>=20){refreshTicks=0;requestSnapshot();}}
    // Button 99 is forwarded to the server-side container through the container button channel.
    @Override protected void func_146284_a(GuiButton b)throws IOException{if(b.field_146127_k==99){field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c,99);return;}if(VehiclePanelControls.action(field_147002_h,b,command))return;if(b.field_146127_k==1||b.field_146127_k==2){zoomIndex=Math.max(0,Math.min(CommandMapViewport.RADII.length-1,zoomIndex+(b.field_146127_k==1?-1:1)));autoFit=false;}else if(b.field_146127_k==3){viewX=command.field_70165_t;viewZ=command.field_70161_v;}else if(b.field_146127_k==6){fit();autoFit=false;}else if((b.field_146127_k==10||b.field_146127_k==11)){tab=b.field_146127_k-10;page=0;}else if(b.field_146127_k==12)page=Math.max(0,page-1);else if(b.field_146127_k==13)page=Math.min(Math.max(0,(rowCount()-1)/6),page+1);if(b.field_146127_k<=6)requestSnapshot();}
    /**
     * Recentres on the command post and lets CommandMapViewport pick the zoom index for the
     * current nodes.
     */
    private void fit(){viewX=command.field_70165_t;viewZ=command.field_70161_v;zoomIndex=CommandMapViewport.fit(snapshot().nodes,viewX,viewZ);}
    /**
     * A left click on the map selects the nearest station mark or contact within 10 pixels
     * (squared distance under 100). A contact wins only if it is strictly nearer than the best
     * mark. If nothing is that close, best stays at 100 and a drag starts from the current view;
     * otherwise the list switches to the matching tab. A click in the list area (six 18-pixel rows
     * starting at y 54) selects that row and centres the map on it. super still runs so slots and
     * buttons get the click.
     */
    @Override protected void func_73864_a(int x,int y,int button)throws IOException{if(button==0&&inside(x,y)){selectedType=-1;selectedContact=-1;double best=100.0;for(Mark m:marks){double d=sq(x-m.x,y-m.y);if(d<best){best=d;selectedNode=m.n.id;selectedType=m.n.type;}}for(FactionCommandSnapshot.Contact c:snapshot().contacts){double d=sq(x-px(c.x),y-py(c.z));if(d<best){best=d;selectedContact=c.entityId;selectedType=-1;}}if(best==100.0){dragging=true;dragX=x;dragY=y;dragViewX=viewX;dragViewZ=viewZ;}else tab=selectedType<0?1:0;}if(button==0&&x>=field_147003_i+340&&x<field_147003_i+528&&y>=field_147009_r+54&&y<field_147009_r+162){int row=page*6+(y-field_147009_r-54)/18;if(tab==0&&row<snapshot().nodes.length){FactionCommandSnapshot.Node n=snapshot().nodes[row];selectedNode=n.id;selectedType=n.type;selectedContact=-1;focus(n.x,n.z);}if(tab==1&&row<snapshot().contacts.length){FactionCommandSnapshot.Contact c=snapshot().contacts[row];selectedContact=c.entityId;selectedType=-1;focus(c.x,c.z);}}super.func_73864_a(x,y,button);}
    /**
     * Centring on an item also turns off auto-fit, so the next tick does not jump back to the
     * command post.
     */
    private void focus(double x,double z){viewX=x;viewZ=z;autoFit=false;requestSnapshot();}
    /**
     * Panning treats the map width MW as 2×radius blocks. With radius 800, scale is 5 blocks per
     * pixel, so dragging 10 pixels right moves viewX 50 blocks west and the map follows the
     * cursor.
     */
    @Override protected void func_146273_a(int x,int y,int button,long elapsed){if(dragging&&button==0){double scale=2.0*radius()/MW;viewX=dragViewX-(x-dragX)*scale;viewZ=dragViewZ-(y-dragY)*scale;autoFit=false;}else super.func_146273_a(x,y,button,elapsed);}
    /**
     * The snapshot is requested once, when the drag ends, not on every mouse move.
     */
    @Override protected void func_146286_b(int x,int y,int state){if(dragging){dragging=false;requestSnapshot();}super.func_146286_b(x,y,state);}
    /**
     * Raw LWJGL coordinates are scaled to GUI units. Y is flipped because LWJGL counts from the
     * bottom of the window. Scrolling up steps the zoom index down, the same as the "+" button,
     * and only while the cursor is over the map.
     */
    @Override public void func_146274_d()throws IOException{super.func_146274_d();int wheel=Mouse.getEventDWheel();int x=Mouse.getEventX()*this.field_146294_l/this.field_146297_k.field_71443_c;int y=this.field_146295_m-Mouse.getEventY()*this.field_146295_m/this.field_146297_k.field_71440_d-1;if(wheel!=0&&inside(x,y)){zoomIndex=Math.max(0,Math.min(CommandMapViewport.RADII.length-1,zoomIndex+(wheel>0?-1:1)));autoFit=false;requestSnapshot();}}
    /**
     * Draws the frame, the list and detail panels, and the map before the map contents. Then it
     * draws the inventory panel with a single slot at the right, a 3×9 grid and a hotbar row, and
     * a health bar filled by the health fraction.
     */
    @Override protected void func_146976_a(float partialTicks,int mouseX,int mouseY){GuiTheme.frame(field_147003_i,field_147009_r,field_146999_f,field_147000_g);GuiTheme.panel(field_147003_i+340,field_147009_r+52,188,124);GuiTheme.panel(field_147003_i+340,field_147009_r+179,188,76);Gui.func_73734_a(field_147003_i+MX,field_147009_r+MY,field_147003_i+MX+MW,field_147009_r+MY+MH,0xFF0D1920);drawMap();GuiTheme.panel(field_147003_i+6,field_147009_r+258,528,88);GuiTheme.slot(field_147003_i+510,field_147009_r+270);for(int row=0;row<3;++row)for(int col=0;col<9;++col)GuiTheme.slot(field_147003_i+12+col*18,field_147009_r+270+row*18);for(int col=0;col<9;++col)GuiTheme.slot(field_147003_i+12+col*18,field_147009_r+328);GuiTheme.healthBar(field_147003_i+190,field_147009_r+285,270,8,command.getHealthValue()/command.getHealthCapacity());}
    // Draws the terrain backdrop, grid, sectors, station marks (spread apart when they overlap) and tracks.
    private void drawMap(){FactionCommandSnapshot s=snapshot();FactionCommandSnapshot.Terrain t=s.terrain;if(t.colors.length==48*27)for(int row=0;row<27;++row)for(int col=0;col<48;++col){int c=t.colors[row*48+col];if(c==0)continue;double bx=t.x+(col/48.0-.5)*2.0*t.radius,bz=t.z+(row/27.0-.5)*2.0*t.radius*MH/MW;clippedRect(px(bx),py(bz),px(bx+2.0*t.radius/48.0)+1,py(bz+2.0*t.radius*MH/MW/27.0)+1,0xFF000000|(c&0xFEFEFE)>>>1);}int spacing=Math.max(32,radius()/4);for(double x=Math.floor((viewX-radius())/spacing)*spacing;x<viewX+radius();x+=spacing)clippedRect(px(x),field_147009_r+MY,px(x)+1,field_147009_r+MY+MH,0x2238C7B5);for(double z=Math.floor((viewZ-radius())/spacing)*spacing;z<viewZ+radius();z+=spacing)clippedRect(field_147003_i+MX,py(z),field_147003_i+MX+MW,py(z)+1,0x2238C7B5);for(FactionCommandSnapshot.Sector z:s.sectors){int x1=px(z.x*512.0),x2=px((z.x+1)*512.0),y1=py(z.z*512.0),y2=py((z.z+1)*512.0);clippedRect(x1,y1,x2,y1+1,0x8069D7C7);clippedRect(x1,y2-1,x2,y2,0x8069D7C7);clippedRect(x1,y1,x1+1,y2,0x8069D7C7);clippedRect(x2-1,y1,x2,y2,0x8069D7C7);}FactionCommandSnapshot.Node chosen=selectedStation();if(chosen!=null&&chosen.range>0)circle(px(chosen.x),py(chosen.z),chosen.range*MW/(2.0*radius()),0x665FE6EF);marks.clear();labels.clear();for(FactionCommandSnapshot.Node n:s.nodes){int x=px(n.x),y=py(n.z);if(!inside(x,y))continue;int ox=x,oy=y;for(int attempt=0;attempt<24;++attempt){boolean conflict=false;for(Mark m:marks)if(sq(m.x-x,m.y-y)<196){conflict=true;break;}if(!conflict)break;double a=attempt*2.4,r=14.0+attempt*1.8;x=ox+(int)(Math.cos(a)*r);y=oy+(int)(Math.sin(a)*r);x=Math.max(field_147003_i+MX+7,Math.min(field_147003_i+MX+MW-7,x));y=Math.max(field_147009_r+MY+7,Math.min(field_147009_r+MY+MH-7,y));}if(x!=ox||y!=oy)line(ox,oy,x,y,0xFF536C75);marks.add(new Mark(n,x,y));icon(n.type,x,y,color(n.type));if(isSelected(n))border(x-7,y-7,15,15,-1);}for(Mark m:marks)if(isSelected(m.n)||s.nodes.length<=24)mapLabel(name(m.n),m.x,m.y,color(m.n.type));
        // Contacts are drawn as diamonds: green if friendly, amber if assigned, red otherwise. A
        // 12-pixel heading line is added when the horizontal speed is above 0.001. Only the
        // selected contact gets a border and a label.
        for(FactionCommandSnapshot.Contact c:s.contacts){int x=px(c.x),y=py(c.z);if(!inside(x,y))continue;int color=c.friendly?0xFF88DB9D:(c.assigned?0xFFFFCD65:0xFFFF7777);line(x-4,y,x,y-4,color);line(x,y-4,x+4,y,color);line(x+4,y,x,y+4,color);line(x,y+4,x-4,y,color);double s2=Math.hypot(c.velocityX,c.velocityZ);if(s2>.001)line(x,y,x+(int)(c.velocityX/s2*12),y+(int)(c.velocityZ/s2*12),color);if(c.entityId==selectedContact){border(x-7,y-7,15,15,-1);mapLabel(contactName(c),x,y,color);}}}
    /**
     * Uses coordinates relative to the GUI origin and the same six 18-pixel rows from y 54 that
     * the click handler maps back to indices. Station rows show the position, and track rows show
     * the height and the quality as a percentage.
     */
    private void drawRows(){int count=rowCount();for(int i=0;i<6;++i){int row=page*6+i;if(row>=count)break;int y=54+i*18;boolean selected=tab==0?isSelected(snapshot().nodes[row]):snapshot().contacts[row].entityId==selectedContact;if(selected)Gui.func_73734_a(341,y,527,y+18,0xFF304B56);if(tab==0){FactionCommandSnapshot.Node n=snapshot().nodes[row];icon(n.type,349,y+8,color(n.type));text(name(n),359,y+1,158,color(n.type));text(tr("position",(int)n.x,(int)n.z),359,y+10,158,0xA5B8C0);}else{FactionCommandSnapshot.Contact c=snapshot().contacts[row];text(contactName(c),347,y+1,176,c.friendly?0x88DB9D:0xFF7777);text(tr("track_row",(int)c.y,Math.round(c.quality*100)),347,y+10,176,0xA5B8C0);}}}
    /**
     * The status line checks in order: offline, then no radar (types 1 and 2 counted), then no PVO
     * (type 3), then online. The page total is a ceiling division with a floor of 1: 13 rows gives
     * (13+5)/6 = 3. The detail panel shows the selected station, otherwise the selected track,
     * otherwise a wrapped hint. Track speed is the horizontal velocity scaled by 20 (ticks per
     * second). The repair hint stops after y 335 so it stays inside the inventory panel.
     */
    @Override protected void func_146979_b(int mouseX,int mouseY){text(tr("title"),12,8,285,0xE3ECEF);drawRows();int radars=count(1)+count(2),pvo=count(3);String status=tr(!command.isLegacyOperational()?"offline":radars==0?"no_radar":pvo==0?"no_pvo":"online");text(status,310,8,216,command.isLegacyOperational()&&radars>0&&pvo>0?0x88DB9D:0xEAC078);text(tr("map"),12,30,104,0xE3ECEF);text(tr("counts",radars,pvo),118,30,214,0xA5B8C0);text(tr("north"),160,47,35,0xE3ECEF);text(tr("map_position",(int)viewX,(int)viewZ,radius()),16,213,312,0xE3ECEF);icon(3,17,230,color(3));text(tr("pvo"),25,226,56,color(3));icon(1,84,230,color(1));text(tr("radar"),92,226,56,color(1));icon(4,151,230,color(4));text(tr("hq"),159,226,52,color(4));icon(5,214,230,color(5));text(tr("relay"),222,226,104,color(5));text(rowCount()==0?tr(tab==0?"empty_stations":"empty_tracks"):tr("page",page+1,Math.max(1,(rowCount()+5)/6)),347,165,136,0xA5B8C0);FactionCommandSnapshot.Node n=selectedStation();FactionCommandSnapshot.Contact c=selectedTrack();if(n!=null){text(name(n),347,184,175,color(n.type));text(tr("position3",(int)n.x,(int)n.y,(int)n.z),347,197,175,0xE3ECEF);text(n.type==3?tr("tier_range",n.value,n.range):n.type<=2?tr("range",n.range):tr("control_node"),347,210,175,0xE3ECEF);text(n.ammo>=0?tr("ammo",n.ammo):(n.type<=2?tr("sensor_band",n.band==0?"L":n.band==1?"S":n.band==2?"X":"L/S/X"):tr("network_link")),347,223,175,0xE3ECEF);text(tr("state."+n.status),347,239,175,n.status==1?0x88DB9D:0xEAC078);}else if(c!=null){text(contactName(c),347,184,175,c.friendly?0x88DB9D:0xFF7777);text(tr("position3",(int)c.x,(int)c.y,(int)c.z),347,197,175,0xE3ECEF);text(tr("speed",Math.round(Math.hypot(c.velocityX,c.velocityZ)*20)),347,210,175,0xE3ECEF);text(tr("quality",Math.round(c.quality*100),c.sourceCount),347,223,175,0xE3ECEF);text(tr(c.assigned?"engaged":"tracking"),347,239,175,0xEAC078);}else{text(tr("select"),347,186,175,0xE3ECEF);int yy=201;for(String s:field_146289_q.func_78271_c(tr("select_hint"),173)){text(s,347,yy,175,0xA5B8C0);yy+=11;}}text(tr("inventory"),12,260,170,0xA5B8C0);text(GuiTheme.tr("battery"),477,260,54,0xA5B8C0);text(GuiTheme.tr("health_points",Math.round(command.getHealthValue()),Math.round(command.getHealthCapacity())),190,272,270,0xE3ECEF);int yy=300;for(String s:field_146289_q.func_78271_c(GuiTheme.tr("repair_hint"),300)){if(yy>335)break;text(s,190,yy,300,0xA5B8C0);yy+=10;}}
    /**
     * Uses the translated system name when a key exists for it. Otherwise it falls back to a
     * generic label by type: 2 or lower is radar, 3 PVO, 4 HQ, anything else relay.
     */
    private void text(String s,int x,int y,int w,int c){GuiTheme.text(field_146289_q,s,x,y,w,c);} private String name(FactionCommandSnapshot.Node n){String key="calletec.ui.cmd.system."+n.system;return I18n.func_188566_a(key)?I18n.func_135052_a(key)+(n.system.equals("modern_osa")&&n.type<=2?" / "+tr("radar"):""):tr(n.type<=2?"radar":n.type==3?"pvo":n.type==4?"hq":"relay");}
    /**
     * A station counts as selected only when both its type and id match. Clicking a contact sets
     * selectedType to −1, which clears any station selection without touching selectedNode.
     */
    private String contactName(FactionCommandSnapshot.Contact c){return tr(c.friendly?"friendly":"hostile")+" "+tr("contact."+c.type)+" #"+c.entityId;} private int count(int type){int n=0;for(FactionCommandSnapshot.Node node:snapshot().nodes)if(node.type==type)++n;return n;} private int rowCount(){return tab==0?snapshot().nodes.length:snapshot().contacts.length;} private boolean isSelected(FactionCommandSnapshot.Node n){return selectedType==n.type&&selectedNode==n.id;}
    /**
     * Both lookups return null when the selected item is missing from the latest snapshot, so the
     * detail panel drops back to the hint.
     */
    private FactionCommandSnapshot.Node selectedStation(){for(FactionCommandSnapshot.Node n:snapshot().nodes)if(isSelected(n))return n;return null;} private FactionCommandSnapshot.Contact selectedTrack(){for(FactionCommandSnapshot.Contact c:snapshot().contacts)if(c.entityId==selectedContact)return c;return null;}
    /**
     * px and py add the map's screen origin to the viewport's pixel offsets. sq multiplies in
     * double so large pixel offsets cannot overflow int.
     */
    private int radius(){return CommandMapViewport.RADII[zoomIndex];}private int px(double x){return field_147003_i+MX+(int)Math.round(CommandMapViewport.pixelX(x,viewX,radius()));}private int py(double z){return field_147009_r+MY+(int)Math.round(CommandMapViewport.pixelY(z,viewZ,radius()));}private boolean inside(int x,int y){return x>=field_147003_i+MX&&x<field_147003_i+MX+MW&&y>=field_147009_r+MY&&y<field_147009_r+MY+MH;}private static double sq(int x,int y){return x*(double)x+y*(double)y;}private static int color(int t){return t==3?0xFFB3E780:t==4?0xFFFFFFFF:t==5?0xFFE6C078:t==2?0xFF88AEFF:0xFF69E0EC;}
    /**
     * Each icon sits on an 11×11 dark square. Types up to 2 draw a widening wedge on a mast, 3 a
     * stepped wedge on a base, 4 a square with a cross, and others four corner blocks around a
     * centre block. border draws a one-pixel outline.
     */
    private static void icon(int t,int x,int y,int c){Gui.func_73734_a(x-5,y-5,x+6,y+6,0xFF101C23);if(t<=2){for(int i=-4;i<=0;++i){int w=4+i;Gui.func_73734_a(x-w,y+i,x+w+1,y+i+1,c);}Gui.func_73734_a(x,y,x+1,y+5,c);Gui.func_73734_a(x-3,y+4,x+4,y+5,c);}else if(t==3){for(int i=-4;i<=3;++i){int w=(i+4)/2;Gui.func_73734_a(x-w,y+i,x+w+1,y+i+1,c);}Gui.func_73734_a(x-4,y+4,x+5,y+5,c);}else if(t==4){border(x-4,y-4,9,9,c);Gui.func_73734_a(x-2,y,x+3,y+1,c);Gui.func_73734_a(x,y-2,x+1,y+3,c);}else{Gui.func_73734_a(x-4,y-4,x-1,y-1,c);Gui.func_73734_a(x+2,y-4,x+5,y-1,c);Gui.func_73734_a(x-4,y+2,x-1,y+5,c);Gui.func_73734_a(x+2,y+2,x+5,y+5,c);Gui.func_73734_a(x-1,y-1,x+2,y+2,c);}}private static void border(int x,int y,int w,int h,int c){Gui.func_73734_a(x,y,x+w,y+1,c);Gui.func_73734_a(x,y+h-1,x+w,y+h,c);Gui.func_73734_a(x,y,x+1,y+h,c);Gui.func_73734_a(x+w-1,y,x+w,y+h,c);}
    /**
     * clippedRect clamps to the map and skips empty results, so callers may pass off-map
     * coordinates. line plots one pixel per step along the longer axis; Math.max(1, steps) avoids
     * division by zero when both ends match, which draws one pixel. circle is skipped when the
     * radius exceeds the map diagonal plus the centre's distance from the map centre. Otherwise it
     * is drawn as 180 chords of 2 degrees.
     */
    private void clippedRect(int x1,int y1,int x2,int y2,int c){x1=Math.max(x1,field_147003_i+MX);y1=Math.max(y1,field_147009_r+MY);x2=Math.min(x2,field_147003_i+MX+MW);y2=Math.min(y2,field_147009_r+MY+MH);if(x1<x2&&y1<y2)Gui.func_73734_a(x1,y1,x2,y2,c);} private void line(int x1,int y1,int x2,int y2,int c){int steps=Math.max(Math.abs(x2-x1),Math.abs(y2-y1));for(int i=0;i<=steps;++i)clippedRect(x1+(x2-x1)*i/Math.max(1,steps),y1+(y2-y1)*i/Math.max(1,steps),x1+(x2-x1)*i/Math.max(1,steps)+1,y1+(y2-y1)*i/Math.max(1,steps)+1,c);} private void circle(int cx,int cy,double rad,int c){if(rad>Math.hypot(MW,MH)+Math.hypot(cx-field_147003_i-MX-MW/2.0,cy-field_147009_r-MY-MH/2.0))return;for(int i=0;i<180;++i){double a1=i*Math.PI/90,a2=(i+1)*Math.PI/90;line(cx+(int)(Math.cos(a1)*rad),cy+(int)(Math.sin(a1)*rad),cx+(int)(Math.cos(a2)*rad),cy+(int)(Math.sin(a2)*rad),c);}}
    /**
     * Tries four spots above and below the point, offset 8 pixels right and kept inside the map.
     * It skips spots within 14 pixels of the map's top or bottom and spots that overlap an earlier
     * label. If all four fail, no label is drawn.
     */
    private void mapLabel(String name,int x,int y,int color){String s=GuiTheme.clip(field_146289_q,name,100);int w=field_146289_q.func_78256_a(s)+4;for(int dy:new int[]{-14,8,-25,19}){int xx=Math.max(field_147003_i+MX+2,Math.min(field_147003_i+MX+MW-w-2,x+8)),yy=y+dy;if(yy<field_147009_r+MY+14||yy+10>field_147009_r+MY+MH-14)continue;boolean overlap=false;for(int[] r:labels)if(xx<r[2]&&xx+w>r[0]&&yy<r[3]&&yy+10>r[1]){overlap=true;break;}if(!overlap){labels.add(new int[]{xx,yy,xx+w,yy+10});Gui.func_73734_a(xx,yy,xx+w,yy+10,0xDD0C1720);field_146289_q.func_78276_b(s,xx+2,yy+1,color);return;}}}
    // Asks the server for a snapshot around the view centre, which is kept within 22000 blocks of the command post.
    private void requestSnapshot(){if(command==null||command.field_70128_L||field_146297_k.func_147114_u()==null||!field_146297_k.func_147114_u().func_147298_b().func_150724_d())return;viewX=Math.max(command.field_70165_t-22000.0,Math.min(command.field_70165_t+22000.0,viewX));viewZ=Math.max(command.field_70161_v-22000.0,Math.min(command.field_70161_v+22000.0,viewZ));WarTechNetwork.CHANNEL.sendToServer(new FactionCommandRequestMessage(command.func_145782_y(),viewX,viewZ,radius()));}
    /**
     * Station tooltips use the marks from this frame's background pass and need the cursor within
     * 9 pixels (squared distance under 81). Only the first matching mark is shown, and only after
     * the slot tooltip has been drawn.
     */
    @Override public void func_73863_a(int mouseX,int mouseY,float partialTicks){VehiclePanelControls.update(field_146292_n,command);func_146276_q_();super.func_73863_a(mouseX,mouseY,partialTicks);func_191948_b(mouseX,mouseY);if(!inside(mouseX,mouseY))return;for(Mark mark:marks)if(sq(mouseX-mark.x,mouseY-mark.y)<81){FactionCommandSnapshot.Node n=mark.n;List<String> hint=new ArrayList<String>();hint.add(name(n));hint.add(tr("position3",(int)n.x,(int)n.y,(int)n.z));hint.add(n.type==3?tr("tier_range",n.value,n.range):tr("range",n.range));if(n.ammo>=0)hint.add(tr("ammo",n.ammo));hint.add(tr("state."+n.status));func_146283_a(hint,mouseX,mouseY);return;}}
}
