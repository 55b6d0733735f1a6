package com.lorderex.ocr

/**
 * OCR 識別的 API 回傳結果
 */
data class OcrResult(
    val keyvalues: List<List<OcrText>>,//key-value結果
    val ocrTexts: List<List<OcrText>>, //屬於同一個合法結果的被歸類在同個list
    val text: String //純字辨識結果
)
