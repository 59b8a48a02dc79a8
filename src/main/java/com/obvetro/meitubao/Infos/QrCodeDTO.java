package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * The "qr_code" argument: the text the QR code encodes.
 */
public class QrCodeDTO {
    @SerializedName("string")
    private String string;

    public String getString() {
        return string;
    }
}
