/*
 * Wraps the qr_code JSON key as a QrCodeDTO; the field stays null when that key is absent.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ExtraArgsDTOXX {

    @SerializedName("qr_code")
    private QrCodeDTO qrCode;

    public QrCodeDTO getQrCode() {
        return qrCode;
    }

    public void setQrCode(QrCodeDTO qrCode) {
        this.qrCode = qrCode;
    }
}
