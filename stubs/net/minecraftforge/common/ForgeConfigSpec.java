// Stand-in for the host (Forge): a config spec. Its values answer their defaults until the host
// sets another, and only once the spec is registered and loaded.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public boolean loaded;

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();

        /**
         * The path is ignored, so names do not nest into sections as in Forge.
         */
        public Builder push(String path) { return this; }
        public Builder pop() { return this; }
        public BooleanValue define(String name, boolean defaultValue) { return new BooleanValue(spec, defaultValue); }
        /**
         * The range is ignored here; Forge corrects loaded values outside it.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return new IntValue(spec, defaultValue); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return new DoubleValue(spec, defaultValue); }
        public ForgeConfigSpec build() { return spec; }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private T value;

        ConfigValue(ForgeConfigSpec spec, T defaultValue) { this.spec = spec; this.value = defaultValue; }

        public T get() {
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> { BooleanValue(ForgeConfigSpec s, Boolean d) { super(s, d); } }
    public static class IntValue extends ConfigValue<Integer> { IntValue(ForgeConfigSpec s, Integer d) { super(s, d); } }
    public static class DoubleValue extends ConfigValue<Double> { DoubleValue(ForgeConfigSpec s, Double d) { super(s, d); } }
}
