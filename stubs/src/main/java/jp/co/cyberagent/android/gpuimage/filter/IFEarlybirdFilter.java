// Stand-in for the IFEarlybirdFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a warm, faded, vintage tone; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFEarlybirdFilter extends IFLookFilter {

    public IFEarlybirdFilter(Context context) {
        super(0.85f, new float[]{1.00f, 0.92f, 0.80f}, new float[]{0.08f, 0.05f, 0.02f});
    }
}
