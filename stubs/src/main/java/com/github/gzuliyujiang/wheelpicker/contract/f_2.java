// Stand-in for AndroidPicker's OnAddressPickedListener (com.github.gzuliyujiang.wheelpicker.contract;
// the app calls it by its shrunk name f_2). county is null when the picker shows no county wheel.
package com.github.gzuliyujiang.wheelpicker.contract;

import com.github.gzuliyujiang.wheelpicker.entity.b_2;
import com.github.gzuliyujiang.wheelpicker.entity.d_2;

public interface f_2 {
    /** onAddressPicked. */
    void m(com.github.gzuliyujiang.wheelpicker.entity.i province, b_2 city, d_2 county);
}
