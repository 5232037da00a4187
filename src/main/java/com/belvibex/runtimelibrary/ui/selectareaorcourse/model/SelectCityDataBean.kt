package com.belvibex.runtimelibrary.ui.selectareaorcourse.model

/**
 * @Description : 城市数据的Bean
 */
data class SelectCityDataBean(
    val initial: String,
    val provinceEntityList: List<ProvinceEntity>,
    var type: Int = 0
)
