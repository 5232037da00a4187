package com.belvibex.runtimelibrary.ui.selectareaorcourse.model

import java.io.Serializable

/**
 * @Description : 城市数据的Bean
 */
data class CityDataBean(
    var name: String,  // 名称

    var id: Int = -1,

    var type: Int = -1,

    var courseId: String = "",

    var cityName: String = ""
) : Serializable{

}
