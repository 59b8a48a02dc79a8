// Stand-in for the IFSutroFilter look of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): dark, muted purple and brown; see IFLookFilter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.content.Context;

public class IFSutroFilter extends IFLookFilter {

    public IFSutroFilter(Context context) {
        super(0.6f, new float[]{0.90f, 0.85f, 0.90f}, new float[]{0.00f, -0.02f, 0.02f});
    }
}
