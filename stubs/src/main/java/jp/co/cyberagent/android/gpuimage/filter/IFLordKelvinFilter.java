// Stand-in for the IFLordKelvinFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a strong orange warmth; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFLordKelvinFilter extends IFLookFilter {

    public IFLordKelvinFilter(Context context) {
        super(1.1f, new float[]{1.15f, 1.00f, 0.75f}, new float[]{0.05f, 0.02f, 0.00f});
    }
}
