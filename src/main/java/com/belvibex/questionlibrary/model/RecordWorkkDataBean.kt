/*
 * Holds one page of work records together with its start row, end row, page size and total count.
 */
package com.belvibex.questionlibrary.model

data class RecordWorkkDataBean(

  val endRow: Int,
  val pageSize: Int,
  val rows: ArrayList<RecordWorkDataBean>,
  val startRow: Int,
  val total: Int
)
