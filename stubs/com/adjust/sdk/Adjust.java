// Stand-in for the Adjust attribution SDK, whose ids come only from Adjust's servers: it assigns this
// device one random id, once, as the service would.
package com.adjust.sdk;

import java.util.UUID;

public class Adjust {
    private static final String ADID = UUID.randomUUID().toString().replace("-", "");

    public static String getAdid() {
        return ADID;
    }
}
