package com.dorrarix.toolbox.ui

/** 정렬 기준 */
enum class SortMode(val label: String) { NAME("이름순"), SIZE("용량순"), DATE("날짜순") }
