// Stand-in for the IFWaldenFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a bright yellow tint; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFWaldenFilter extends IFLookFilter {

    public IFWaldenFilter(Context context) {
        super(1.0f, new float[]{1.05f, 1.05f, 0.90f}, new float[]{0.05f, 0.05f, 0.00f});
    }
}
