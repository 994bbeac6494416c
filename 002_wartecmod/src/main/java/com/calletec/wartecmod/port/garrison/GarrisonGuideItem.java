/*
 * Handbook item that, when used, shows a written book assembled on the fly from translation keys.
 * On the client, use builds a copy of the held stack carrying generated pages and passes it to the
 * proxy to display. On the server, use only adds to the item's use statistic. The held stack
 * itself is left untouched, because pages are written to the copy.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.stats.StatList;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

/** Handbook item; it opens a fully-written book built from translated chapters. */
public final class GarrisonGuideItem extends Item {
    /**
     * The order of this array is the page order, and each name yields the keys
     * garrison.guide.<name>.title and garrison.guide.<name>.body.
     */
    private static final String[] CHAPTERS =
            {"index", "hq", "stock", "contract", "student", "range", "instructor", "course", "kit", "unit",
                    "command", "ready", "orders", "return", "crew", "transport", "construction", "diagnosis"};

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack held = player.func_184586_b(hand);
        if (world.field_72995_K) WarTechReforged.proxy.openGuideBook(player, readingCopy(held));
        else player.func_71029_a(StatList.func_188057_b(this));
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, held);
    }

    private static ItemStack readingCopy(ItemStack original) {
        ItemStack book = original.func_77946_l();
        NBTTagCompound tag = book.func_77978_p();
        if (tag == null) tag = new NBTTagCompound();
        NBTTagList pages = new NBTTagList();
        for (String chapter : CHAPTERS) {
            String key = "garrison.guide." + chapter;
            // Each page is the translated title, a blank line, then the translated body, stored as
            // a JSON string for the book screen. For example, "kit" gives garrison.guide.kit.title
            // followed by garrison.guide.kit.body.
            ITextComponent page = new TextComponentTranslation(key + ".title").func_150258_a("\n\n")
                    .func_150257_a(new TextComponentTranslation(key + ".body"));
            pages.func_74742_a(new NBTTagString(ITextComponent.Serializer.func_150696_a(page)));
        }
        tag.func_74782_a("pages", pages);
        tag.func_74778_a("title", "WarTech Reforged");
        tag.func_74778_a("author", "WarTech Reforged");
        // Marks the pages as already resolved, so the book is shown with its stored components as
        // they are.
        tag.func_74757_a("resolved", true);
        book.func_77982_d(tag);
        return book;
    }
}
