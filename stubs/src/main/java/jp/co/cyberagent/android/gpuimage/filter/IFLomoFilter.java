// Stand-in for the IFLomoFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): saturated colour with deep shadows; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFLomoFilter extends IFLookFilter {

    public IFLomoFilter(Context context) {
        super(1.3f, new float[]{1.20f, 1.15f, 1.05f}, new float[]{-0.08f, -0.06f, -0.04f});
    }
}
