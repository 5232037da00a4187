/*
 * Groups daily and one-off task lists into one Serializable object.
 */
package com.belvibex.userlibrary.ui.task.model

import java.util.ArrayList

/**
 * Neither list has a default, so both must be supplied.
 */
data class TaskDataBean(
    var dayTask:ArrayList<DayTask>,
    var onceTask:ArrayList<DayTask>)
    : java.io.Serializable{
}
