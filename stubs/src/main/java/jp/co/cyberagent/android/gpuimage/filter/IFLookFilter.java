// Part of the stand-ins for the IF* colour-look filters that no published GPUImage has
// (jp.co.cyberagent.android.gpuimage.filter): each look is a plain colour treatment, a saturation
// change, a gain per channel and an offset per channel, done in one fragment shader.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

abstract class IFLookFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "uniform lowp vec3 gain;\n"
            + "uniform lowp vec3 offset;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    lowp vec3 rgb = mix(vec3(luma), color.rgb, saturation) * gain + offset;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    private final float saturation;
    private final float[] gain;
    private final float[] offset;
    private int saturationLocation;
    private int gainLocation;
    private int offsetLocation;

    IFLookFilter(float saturation, float[] gain, float[] offset) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.saturation = saturation;
        this.gain = gain;
        this.offset = offset;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        gainLocation = GLES20.glGetUniformLocation(getProgram(), "gain");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(saturationLocation, saturation);
        setFloatVec3(gainLocation, gain);
        setFloatVec3(offsetLocation, offset);
    }
}
