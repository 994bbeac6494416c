package com.calletec.wartecmod.port.content;

import net.minecraft.creativetab.CreativeTabs;

/** A PortItem that also carries its intent: kind, path (for example "tool/iff_configurator") and variant. */
public class PortIntentItem extends PortItem implements IntentProvider {
    public final IntentKind intentKind;
    public final String intentPath;
    public final String variant;

    public PortIntentItem(String legacyRegistryName, CreativeTabs tab, int maxStack, IntentKind intentKind, String intentPath, String variant) {
        super(legacyRegistryName, tab, maxStack);
        this.intentKind = intentKind;
        this.intentPath = intentPath;
        this.variant = variant;
    }
}
