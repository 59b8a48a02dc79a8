// Stand-in for the IFHefeFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): strong contrast and warm saturation; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFHefeFilter extends IFLookFilter {

    public IFHefeFilter(Context context) {
        super(1.2f, new float[]{1.15f, 1.05f, 0.90f}, new float[]{-0.05f, -0.04f, -0.02f});
    }
}
