package com.syroZo;

/**
 * A column of a ColumnsHash with its position.
 */
class ColumnEntry {

    final Column column;
    final int position;

    ColumnEntry(ColumnsHash owner, Column column, int position) {
        this.column = column;
        this.position = position;
    }
}
