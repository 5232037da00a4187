/*
 * Wraps one list of SelectCourseNew entries as the sole field of an immutable holder.
 */
package com.belvibex.runtimelibrary.model

import java.util.ArrayList

data class SelectCourseBeanNew(val selectCourseList: ArrayList<SelectCourseNew>)
