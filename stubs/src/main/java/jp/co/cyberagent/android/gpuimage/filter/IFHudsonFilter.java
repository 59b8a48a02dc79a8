// Stand-in for the IFHudsonFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a cool, icy tint; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFHudsonFilter extends IFLookFilter {

    public IFHudsonFilter(Context context) {
        super(1.0f, new float[]{0.95f, 1.00f, 1.12f}, new float[]{0.00f, 0.02f, 0.05f});
    }
}
