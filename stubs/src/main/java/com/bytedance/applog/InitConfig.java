// Stand-in for the Rangers AppLog SDK's InitConfig (com.bytedance.applog): which device ids the
// SDK may collect.
package com.bytedance.applog;

public class InitConfig {
    private boolean androidIdEnabled = true;
    private boolean oaidEnabled = true;
    private boolean reportOaidEnable = true;
    private boolean gaidEnabled = true;
    private boolean imeiEnable = true;
    private boolean macEnable = true;
    private boolean iccIdEnabled = true;
    private boolean serialNumberEnable = true;

    /**
     * Each flag is only stored; nothing in this stub reads them.
     */
    public void setAndroidIdEnabled(boolean enabled) { androidIdEnabled = enabled; }
    public void setOaidEnabled(boolean enabled) { oaidEnabled = enabled; }
    public void setReportOaidEnable(boolean enabled) { reportOaidEnable = enabled; }
    public void setGaidEnabled(boolean enabled) { gaidEnabled = enabled; }
    public void setImeiEnable(boolean enabled) { imeiEnable = enabled; }
    public void setMacEnable(boolean enabled) { macEnable = enabled; }
    public void setIccIdEnabled(boolean enabled) { iccIdEnabled = enabled; }
    public void setSerialNumberEnable(boolean enabled) { serialNumberEnable = enabled; }
}
