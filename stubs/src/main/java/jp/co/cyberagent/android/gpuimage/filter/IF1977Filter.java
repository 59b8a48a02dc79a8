// Stand-in for the IF1977Filter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a warm pink fade; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IF1977Filter extends IFLookFilter {

    public IF1977Filter(Context context) {
        super(1.1f, new float[]{1.10f, 1.00f, 0.95f}, new float[]{0.06f, 0.00f, 0.04f});
    }
}
