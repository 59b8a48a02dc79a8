// Stand-in for GPUImageBeautyFilter of a customized GPUImage that no registry serves
// (jp.co.cyberagent.android.gpuimage.filter): skin smoothing. Each pixel is blended towards the
// average of its neighbourhood where that average is close to it (smooth areas such as skin),
// not across edges, and the result is lightened a little.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageBeautyFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelSize;\n"
            + "void main() {\n"
            + "    lowp vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 sum = vec3(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0).rgb;\n"
            + "        }\n"
            + "    }\n"
            + "    lowp vec3 blurred = sum / 25.0;\n"
            + "    lowp float weight = (1.0 - smoothstep(0.0, 0.15, distance(blurred, centre.rgb))) * 0.7;\n"
            + "    lowp vec3 smoothed = mix(centre.rgb, blurred, weight);\n"
            + "    gl_FragColor = vec4(min(smoothed * 1.04 + 0.02, vec3(1.0)), centre.a);\n"
            + "}\n";

    private int texelSizeLocation;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
    }
}
