// Stand-in for the IFToasterFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a burnt, warm centre tone; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFToasterFilter extends IFLookFilter {

    public IFToasterFilter(Context context) {
        super(1.1f, new float[]{1.10f, 0.95f, 0.80f}, new float[]{0.04f, 0.00f, -0.02f});
    }
}
