package com.obvetro.meitubao.Infos;

/**
 * The same "extend_img" argument, as ExtraArgsDTOX types it.
 */
public class ExtendImgDTOX extends ExtendImgDTO {
}
