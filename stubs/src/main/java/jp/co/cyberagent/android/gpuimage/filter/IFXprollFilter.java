// Stand-in for the IFXprollFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): cross-processed colour, warm highlights and blue shadows; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFXprollFilter extends IFLookFilter {

    public IFXprollFilter(Context context) {
        super(1.2f, new float[]{1.10f, 1.05f, 0.85f}, new float[]{-0.03f, 0.00f, 0.08f});
    }
}
