// Stand-in for the IFNashvilleFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a pink, washed-out pastel; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFNashvilleFilter extends IFLookFilter {

    public IFNashvilleFilter(Context context) {
        super(0.9f, new float[]{1.00f, 0.95f, 0.85f}, new float[]{0.10f, 0.05f, 0.08f});
    }
}
