// Stand-in for the Recruits mod's com.talhanation.recruits.config.RecruitsServerConfig: the server config values the host reads.
package com.talhanation.recruits.config;

public class RecruitsServerConfig {
    public static final IntValue SiegeClaimsRecruitsAmount = new IntValue(10);
    public static final BooleanValue NobleVillagerSpawn = new BooleanValue(true);
    public static final BooleanValue SiegeRequiresOwnerOnline = new BooleanValue(true);

    /**
     * A plain in-memory value, unlike Forge's config values, which are read from the server config
     * file.
     */
    public static final class IntValue {
        private int value;
        IntValue(int value) { this.value = value; }
        public int get() { return value; }
        public void set(int value) { this.value = value; }
    }

    public static final class BooleanValue {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
        public void set(boolean value) { this.value = value; }
    }
}
