/*
 * Draws a flat textured deck around the silo mouth as immediate-mode quads, with one texture tile
 * per block. Each of the seven block rows is cut into eight thin strips. In each strip only the
 * parts of a block lying outside the circle are emitted, so the hole's edge steps in eighth-block
 * increments. Texture coordinates come from each vertex's position inside its own block.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;

import org.lwjgl.opengl.GL11;

final class SiloSurfaceTrim {
    // Deck plating over a 7x7 block area, leaving a round opening of radius 3 in the middle
    static void render(double x,double y,double z){
        // The block atlas must be bound because the sprite's UVs are atlas coordinates.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
        TextureAtlasSprite sprite=Minecraft.func_71410_x().func_147117_R().func_110572_b("wartecmod:blocks/silo_deck");
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x,y,z);
        GlStateManager.func_179131_c(1F,1F,1F,1F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glNormal3f(0F,1F,0F);
        for(int bz=-3;bz<=3;bz++)for(int row=0;row<8;row++){
            // The edge of the strip closer to the centre line decides the hole's width for the
            // whole strip.
            double za=bz-.5+row/8D,zb=za+.125,nearest=Math.min(Math.abs(za),Math.abs(zb));
            // A strip that straddles z = 0 uses the widest point of the circle.
            if(za<=0&&zb>=0)nearest=0;
            // This is the circle's half-width at that z, with 9 as the radius squared. Example:
            // nearest 2 gives sqrt(5) ≈ 2.236, so block 2 (1.5 to 2.5) gets a piece from 2.236 to
            // 2.5.
            double right=Math.sqrt(Math.max(0,9-nearest*nearest));
            for(int bx=-3;bx<=3;bx++){
                double xa=bx-.5,xb=bx+.5;
                // Only the part of the block left of -right and the part right of +right are
                // drawn; a block wholly inside the hole draws nothing.
                if(xa<-right)quad(sprite,xa,Math.min(xb,-right),za,zb,bx,bz);
                if(xb>right)quad(sprite,Math.max(xa,right),xb,za,zb,bx,bz);
            }
        }
        GL11.glEnd();
        GlStateManager.func_179121_F();
    }

    private static void quad(TextureAtlasSprite s,double xa,double xb,double za,double zb,int bx,int bz){
        // Zero or negative widths are skipped, so clamped pieces that vanish emit no degenerate
        // quad.
        if(xb<=xa)return;
        vertex(s,xa,zb,bx,bz);
        vertex(s,xb,zb,bx,bz);
        vertex(s,xb,za,bx,bz);
        vertex(s,xa,za,bx,bz);
    }

    private static void vertex(TextureAtlasSprite s,double x,double z,int bx,int bz){
        // The offset from the block's own corner (0 to 1) is scaled to the sprite's 0–16 range, so
        // each block repeats the whole texture and partial pieces show the matching fraction.
        GL11.glTexCoord2f(s.func_94214_a((x-bx+.5)*16),s.func_94207_b((z-bz+.5)*16));
        GL11.glVertex3d(x,0,z);
    }
}
