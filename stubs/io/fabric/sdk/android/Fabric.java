// Stand-in for Fabric: keeps the kits it is given, one of each kind, for the process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private final Map<Class<?>, Kit> kits = new HashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            INSTANCE.add(kit);
            if (kit instanceof KitGroup)
                for (Kit member : ((KitGroup) kit).getKits())
                    INSTANCE.add(member);
        }
        return INSTANCE;
    }

    /** The kit of that kind set up so far, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(INSTANCE.kits.get(type));
    }

    private void add(Kit kit) {
        if (!kits.containsKey(kit.getClass()))
            kits.put(kit.getClass(), kit);
    }
}
