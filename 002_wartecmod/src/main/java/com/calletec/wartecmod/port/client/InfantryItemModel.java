/*
 * Stands in for an item's baked model: it supplies no quads, reports itself for built-in rendering
 * and hands back an identity matrix. Its only side effect is passing the camera transform type to
 * LegacyItemRenderContext when the perspective is asked for, and its only use of the wrapped model
 * is the particle texture.
 */
package com.calletec.wartecmod.port.client;

import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4f;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Item model without quads of its own; it records the current transform type
 * for the custom renderer and leaves the matrix unchanged.
 */
final class InfantryItemModel implements IBakedModel {
    /**
     * Used only to supply the particle texture.
     */
    private final IBakedModel delegate;

    InfantryItemModel(IBakedModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<BakedQuad> func_188616_a(IBlockState state,
                                             EnumFacing side, long rand) {
        // Always empty, whatever the state, side or seed, so this model contributes no geometry.
        return Collections.emptyList();
    }

    @Override
    public boolean func_177555_b() {
        return false;
    }

    @Override
    public boolean func_177556_c() {
        return true;
    }

    public boolean func_188618_c() {
        return true;
    }

    @Override
    public TextureAtlasSprite func_177554_e() {
        return delegate.func_177554_e();
    }

    @Override
    public ItemOverrideList func_188617_f() {
        // An empty override list, so no stack data can swap in another model.
        return ItemOverrideList.field_188022_a;
    }

    @Override
    public ItemCameraTransforms func_177552_f() {
        // Default transforms; handlePerspective returns an identity matrix in any case.
        return ItemCameraTransforms.field_178357_a;
    }

    @Override
    public Pair<? extends IBakedModel, Matrix4f> handlePerspective(ItemCameraTransforms.TransformType transform) {
        // Stores the transform type before returning, so the renderer can see the current view
        // mode.
        LegacyItemRenderContext.set(transform);
        // Identity matrix, so the model's own display settings add no translation, rotation or
        // scale.
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        return Pair.of(this, matrix);
    }
}
