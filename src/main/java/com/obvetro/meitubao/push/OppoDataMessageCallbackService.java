/*
 * OPPO push callback service that forwards each data message to the base
 * DataMessageCallbackService without extra processing.
 */
package com.obvetro.meitubao.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoDataMessageCallbackService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);

    }
}
