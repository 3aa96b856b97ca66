package com.dortevik.report

/**
 * One report reason of the report screen's multiple-choice list: the id sent in "reasons", the
 * label the list shows (through toString) and whether it is ticked.
 */
class ReportBean(val id: String, val name: String, var isChecked: Boolean) {
    override fun toString(): String = name
}
