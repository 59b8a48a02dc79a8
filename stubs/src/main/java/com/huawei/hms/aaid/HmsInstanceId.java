// Stand-in for Huawei's HmsInstanceId (com.huawei.hms.aaid), which no registry serves. There is no
// HMS Core here, so asking for a push token fails.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available, no push token");
    }
}
