// Stand-in for the IFValenciaFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a faded, warm antique tone; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFValenciaFilter extends IFLookFilter {

    public IFValenciaFilter(Context context) {
        super(0.95f, new float[]{1.05f, 1.00f, 0.90f}, new float[]{0.05f, 0.03f, 0.02f});
    }
}
