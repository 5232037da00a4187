/*
 * Serializable record of one task with mutable id, integral, state, type and name.
 */
package com.belvibex.userlibrary.ui.task.model

import java.io.Serializable

data class DayTask(var id: Int, var integral: Int, var state: Int, var type: Int, var name: String):Serializable
