package com.obvetro.meitubao.Infos;

/**
 * A LoRA of a code template ("lora" of AICodeInfo); the same JSON as a painting's LoRA.
 */
public class LoraDTO extends LateLoraInfo {
}
