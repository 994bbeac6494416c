// Stand-in for net.minecraft.world.level.block.state.properties.BooleanProperty: the mod only names the type.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name, List.of(true, false));
    }
}
