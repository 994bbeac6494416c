/*
 * A custom button that draws its own framed background and fits its label inside the box. The
 * label wraps to at most two lines and then shrinks uniformly until its widest line fits. Hover
 * state is recomputed on every draw, before the frame, fill and text colours are chosen from it.
 */
package com.calletec.wartecmod.port.client;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.renderer.GlStateManager;

final class PlanningButton extends GuiButton {
    PlanningButton(int id, int x, int y, int w, int h, String label){super(id,x,y,w,h,label);}

    @Override
    public void func_191745_a(Minecraft mc,int mouseX,int mouseY,float partialTicks){
        if(!field_146125_m)return;
        // The hover test uses half-open bounds, so a point exactly on the right or bottom edge
        // counts as outside.
        field_146123_n=mouseX>=field_146128_h&&mouseY>=field_146129_i&&mouseX<field_146128_h+field_146120_f&&mouseY<field_146129_i+field_146121_g;
        // The outer rectangle is the one-pixel frame; it only turns the lighter teal when the
        // button is both hovered and enabled.
        func_73734_a(field_146128_h,field_146129_i,field_146128_h+field_146120_f,field_146129_i+field_146121_g,field_146123_n&&field_146124_l?0xFF72CBBE:0xFF506B75);
        func_73734_a(field_146128_h+1,field_146129_i+1,field_146128_h+field_146120_f-1,field_146129_i+field_146121_g-1,
            field_146124_l?(field_146123_n?0xFF37565E:0xFF2B4049):0xFF273238);
        // Guillemets become straight quotes before measuring, so the width checks below use the
        // text that is actually drawn.
        String text=field_146126_j.replace('\u00AB','"').replace('\u00BB','"');
        java.util.List<String> lines=mc.field_71466_p.func_78271_c(text,field_146120_f-8);
        // Fall back to a single shrunken line when wrapping would not fit
        if(lines.size()>2||field_146121_g<18)lines=Collections.singletonList(text);
        float scale=1F;
        // The scale can only shrink from 1. Max(1, width) avoids dividing by zero on an empty
        // line. Example: a button 100 wide leaves 92 for text, so a 184-pixel line gives a scale
        // of 0.5.
        for(String line:lines)scale=Math.min(scale,(float)(field_146120_f-8)/Math.max(1,mc.field_71466_p.func_78256_a(line)));
        float lineHeight=9F*scale;
        int color=field_146124_l?(field_146123_n?0xFFFFFF:0xE3ECEF):0xA5B8C0;
        GlStateManager.func_179094_E();
        // The y offset centres the whole block of scaled lines; lines are then stacked 9 units
        // apart in scaled space and centred on x = 0.
        GlStateManager.func_179109_b(field_146128_h+field_146120_f/2F,field_146129_i+(field_146121_g-lines.size()*lineHeight)/2F,0F);
        GlStateManager.func_179152_a(scale,scale,1F);
        for(int i=0;i<lines.size();i++)mc.field_71466_p.func_175063_a(lines.get(i),-mc.field_71466_p.func_78256_a(lines.get(i))/2F,i*9,color);
        GlStateManager.func_179121_F();
        // The drag hook runs after drawing, as the base button does.
        func_146119_b(mc,mouseX,mouseY);
    }
}
