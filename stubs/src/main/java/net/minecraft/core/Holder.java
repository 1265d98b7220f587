// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder: a registry entry (value, key, tags).
package net.minecraft.core;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(key) */
    boolean m_203565_(ResourceKey<T> key);

    /** is(tag) */
    boolean m_203656_(TagKey<T> tag);

    /** Stand-in: a registered entry; construct with its key, value and the tags it is in. */
    class Reference<T> implements Holder<T> {
        @Nullable private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags;

        public Reference(@Nullable ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
            this.key = key;
            this.value = value;
            this.tags = Set.copyOf(tags);
        }

        @Override public T m_203334_() { return value; }
        @Override public boolean m_203565_(ResourceKey<T> k) { return k.equals(key); }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
