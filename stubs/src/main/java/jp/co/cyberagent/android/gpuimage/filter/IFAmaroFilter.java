// Stand-in for the IFAmaroFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): brighter, slightly more colourful; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFAmaroFilter extends IFLookFilter {

    public IFAmaroFilter(Context context) {
        super(1.1f, new float[]{1.08f, 1.06f, 1.04f}, new float[]{0.04f, 0.04f, 0.02f});
    }
}
