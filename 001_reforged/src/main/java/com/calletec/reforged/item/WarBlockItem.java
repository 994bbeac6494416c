/*
 * A BlockItem that also carries its WarTechCatalog.BlockDef and exposes it through definition(),
 * so callers holding the item can reach the catalog entry without going through the block.
 */
package com.calletec.reforged.item;

import com.calletec.reforged.content.WarTechCatalog;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class WarBlockItem extends BlockItem {
  private final WarTechCatalog.BlockDef definition;

  public WarBlockItem(Block block, WarTechCatalog.BlockDef definition, Item.Properties properties) {
    super(block, properties);
    this.definition = definition;
  }

  public WarTechCatalog.BlockDef definition() {
    return definition;
  }
}
