package com.dorrarix.toolbox.data

import com.google.gson.annotations.SerializedName

/** 전자책 목록; an absent key leaves an empty list. */
data class EbookCatalog(
    @SerializedName("ebooks") val ebooks: List<Ebook> = emptyList()
)
