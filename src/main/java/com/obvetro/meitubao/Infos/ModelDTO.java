package com.obvetro.meitubao.Infos;

/**
 * The model of a code template ("model" of AICodeInfo); the same JSON as a painting's model.
 */
public class ModelDTO extends LateModelInfo {

    public ModelDTO() {
        super(null, null);
    }
}
