package com.eltevio.dgc.widget;

/**
 * 本地上传选择的图片效果
 */
public class ImageUploadWidget{
}
