// Stand-in for Forge 1.20.1 net.minecraftforge.common.ForgeConfigSpec: a builder of typed, commented config values read from a TOML file with night-config (absent, wrong-type or out-of-range values take their default; a missing file is written with the defaults).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return loaded; }

    /** Reads the file: each value absent or not acceptable takes its default; a missing file is written with the defaults. */
    public void load(Path file) throws IOException {
        // A file that exists but holds absent or bad values is left as it is and only the
        // in-memory values fall back, while Forge corrects such a file and writes it back.
        if (!Files.exists(file)) {
            for (ConfigValue<?> v : values) v.setRaw(v.defaultValue);
            save(file);
        } else {
            Config read;
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(r);
            }
            for (ConfigValue<?> v : values) {
                Object raw = read.get(v.path);
                Object ok = raw == null ? null : v.convert.apply(raw);
                v.setRaw(ok == null ? v.defaultValue : ok);
            }
        }
        loaded = true;
    }

    /** Writes the values with their comments as TOML. */
    private void save(Path file) throws IOException {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.get());
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            new TomlWriter().write(out, w);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        final Function<Object, T> convert; // null when the raw file value is not acceptable
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.convert = convert;
        }

        @SuppressWarnings("unchecked")
        void setRaw(Object o) { value = (T) o; }

        /**
         * Before load this gives the default, while Forge's get throws IllegalStateException when
         * the config is not loaded.
         */
        public T get() { return value != null ? value : defaultValue; }

        public T getDefault() { return defaultValue; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> p, Integer d, String c, Function<Object, Integer> f) { super(p, d, c, f); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> p, Double d, String c, Function<Object, Double> f) { super(p, d, c, f); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> p, Boolean d, String c, Function<Object, Boolean> f) { super(p, d, c, f); }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (pendingComment != null) sectionComments.put(List.copyOf(currentPath), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            // Popping at the root throws IndexOutOfBoundsException here, while Forge throws
            // IllegalArgumentException.
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(name);
            return List.copyOf(p);
        }

        private String takeComment() {
            String c = pendingComment;
            pendingComment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(path(name), defaultValue, takeComment(),
                    o -> type.isInstance(o) ? ForgeConfigSpec.<T>cast(o) : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(),
                    o -> o instanceof Boolean b ? b : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment(),
                    o -> o instanceof Integer i && i >= min && i <= max ? i : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment(),
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? n.doubleValue() : null));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                      Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), defaultValue, takeComment(), o -> {
                if (!(o instanceof List<?> l)) return null;
                for (Object e : l) if (!elementValidator.test(e)) return null;
                @SuppressWarnings("unchecked") List<? extends T> list = (List<? extends T>) l;
                return list;
            }));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }
    }
}
