// Stand-in for the MSA device-id SDK's JLibrary (com.bun.miitmdid.core), which no registry serves:
// there is no device-id service to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
