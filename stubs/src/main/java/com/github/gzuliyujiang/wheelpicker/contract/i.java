// Stand-in for AndroidPicker's OnLinkageSelectedListener (com.github.gzuliyujiang.wheelpicker.contract;
// the app calls it by its shrunk name i): the wheels' selection changed.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface i {
    /** onLinkageSelected. */
    void a(Object first, Object second, Object third);
}
