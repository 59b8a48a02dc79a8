// Stand-in for the IFRiseFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a soft golden glow; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFRiseFilter extends IFLookFilter {

    public IFRiseFilter(Context context) {
        super(1.0f, new float[]{1.05f, 1.02f, 0.95f}, new float[]{0.06f, 0.04f, 0.00f});
    }
}
