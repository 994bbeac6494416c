// Stand-in for net.minecraft.core.Holder: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** A registry entry's holder; its key is bound when the entry is registered. */
    final class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;

        public ResourceKey<T> m_205785_() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value: not registered yet");
            return key;
        }

        /** Host side: called by the registry that takes the entry. */
        public void bindKey(ResourceKey<T> key) {
            this.key = key;
        }
    }
}
