// Stand-in for the IFBrannanFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): high contrast with muted, metallic colour; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFBrannanFilter extends IFLookFilter {

    public IFBrannanFilter(Context context) {
        super(0.8f, new float[]{1.15f, 1.10f, 0.95f}, new float[]{-0.06f, -0.05f, -0.02f});
    }
}
