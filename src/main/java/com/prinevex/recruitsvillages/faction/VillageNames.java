package com.prinevex.recruitsvillages.faction;

import java.util.Random;

/**
 * Fictional English-style place names for faction-villages, generated deterministically from
 * a region's coordinates so the same region always gets the same name.
 */
public final class VillageNames {

    /** Old-English/Norman-flavoured onsets. */
    private static final String[] PREFIX = {"Oak", "Stone", "Green", "Black", "White", "Red", "Gold", "Silver", "Iron",
            "Ash", "Fair", "Cold", "Bright", "Long", "High", "Deep", "West", "East",
            "North", "South", "Wind", "River", "Thorn", "Wolf", "Raven", "Elm",
            "Frost", "Amber", "Dun", "Mor", "Bram", "Hazel", "Crow", "Fen",
            "Grim", "Hollow", "Marsh", "Pine", "Rook", "Sable", "Storm", "Bay",
            "Briar", "Cliff", "Dust", "Ember", "Glen", "Hart", "Mist", "Salt"};

    private static final String[] SUFFIX = {"field", "ford", "haven", "hollow", "burg", "ton", "wick", "dale", "stead",
            "crest", "mere", "reach", "gate", "watch", "hold", "moor", "vale", "shire",
            "wood", "bury", "brook", "cliff", "combe", "fell", "garth", "heath",
            "march", "ridge", "thorpe", "wold"};

    // Full standalone place names, mixed in for variety alongside the compound and descriptor forms.
    private static final String[] STANDALONE = {"Ravenmoor", "Blackmere", "Ashenford", "Greywatch", "Thornvale", "Oldkeep", "Highmarch", "Duskhollow",
            "Ironcross", "Stormgarth", "Wolfden", "Fenwick", "Brambury", "Coldreach", "Emberfell", "Saltcliff", "Mistwood", "Rookhaven", "Hartsdale", "Glenmoor"};

    /** <Prefix> <Descriptor> place names, for the non-compound branch. */
    private static final String[] DESCRIPTOR = {"Watch", "Cross", "Keep", "Rest", "Ford", "Gate", "March", "Hold",
            "Reach", "End", "Bastion", "Rise", "Row", "Bend", "Fields"};

    /** A stable name for the region {@code (regionX, regionZ)}. */
    public static String forRegion(int regionX, int regionZ) {
        // Derived only from the coordinates, so the same region always gets the same name.
        long h = (long) regionX * 0x9E3779B97F4A7C15L ^ (long) regionZ * 0xC2B2AE3D27D4EB4FL;
        Random r = new Random(h);
        // Values 0–2 (3 in 5) take the compound form, 3 a standalone name, 4 prefix plus
        // descriptor.
        int style = r.nextInt(5);
        // The order of the nextInt calls is part of the result; reordering them renames every
        // region.
        return (style == 3) ? STANDALONE[r.nextInt(STANDALONE.length)]
                : (style == 4) ? (PREFIX[r.nextInt(PREFIX.length)] + " " + DESCRIPTOR[r.nextInt(DESCRIPTOR.length)])
                : compound(r);
    }

    private static String compound(Random r) {
        String name = PREFIX[r.nextInt(PREFIX.length)] + SUFFIX[r.nextInt(SUFFIX.length)];
        // Occasionally add a numeral or descriptor suffix ("Ravenmoor II").
        if (r.nextInt(5) == 0) name += " " + ROMAN[r.nextInt(ROMAN.length)];
        return name;
    }

    /**
     * Holds numerals as well as words. Only compound draws from it.
     */
    private static final String[] ROMAN = {"II", "III", "Cross", "Keep", "End"};

    private VillageNames() {}
}
