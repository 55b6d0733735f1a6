package com.lorderex.ocr

/**
 * vertices holds four corner points flattened as x,y pairs: index 2i is x, 2i+1 is y.
 */
data class OcrText(
    val id: Int,//對象識別的唯一標識
    val description: String,//內容 如果複數字串的編號即第幾個字串
    val vertices: List<Int>//座標[x1, y1, x2, y2, x3, y3, x4, y4],
)
