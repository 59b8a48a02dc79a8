// Stand-in for the IFInkwellFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): black and white; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFInkwellFilter extends IFLookFilter {

    public IFInkwellFilter(Context context) {
        super(0.0f, new float[]{1.00f, 1.00f, 1.00f}, new float[]{0.00f, 0.00f, 0.00f});
    }
}
