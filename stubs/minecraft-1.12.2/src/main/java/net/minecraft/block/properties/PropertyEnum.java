// Stand-in for the host class net.minecraft.block.properties.PropertyEnum: holds only the members this mod calls.
package net.minecraft.block.properties;

import java.util.Arrays;
import java.util.Collection;
import net.minecraft.util.IStringSerializable;

public class PropertyEnum<T extends Enum<T> & IStringSerializable> extends PropertyHelper<T> {
    /**
     * No check rejects values sharing a name, unlike the game's PropertyEnum.
     */
    protected PropertyEnum(String name, Collection<T> values) { super(name, values); }

    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> func_177709_a(String name, Class<T> type) {
        return new PropertyEnum<>(name, Arrays.asList(type.getEnumConstants()));
    }

    @Override public String func_177702_a(T value) { return value.func_176610_l(); }
}
