/*
 * Holds three mutable string figures, continuity, today and total, in one Serializable record.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

data class StatisticsBean(
    var continuity: String,
    var today: String,
    var total: String
) : Serializable
