// Stand-in for the IFSierraFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): a soft, faded look; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFSierraFilter extends IFLookFilter {

    public IFSierraFilter(Context context) {
        super(0.85f, new float[]{0.90f, 0.90f, 0.88f}, new float[]{0.08f, 0.07f, 0.06f});
    }
}
