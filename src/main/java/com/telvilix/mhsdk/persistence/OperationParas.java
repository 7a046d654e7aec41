/*
 * Describes one database write (table, kind, values and where clause) and queues such writes.
 * OperationSet keeps writes in arrival order and also indexes them by table and then by where
 * column, with an empty key for writes that have no column. add puts each write into both
 * structures; pop takes the oldest write and removes it from both, but it leaves empty lists and
 * table groups in the maps. Readers of the index must therefore check a list for emptiness, not
 * just for presence.
 */
package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;

import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OperationParas {

    public enum Operation {
        INSERT, INSERT_OR_UPDATE, INSERT_IF_NOT_EXISTS, DELETE, UPDATE
    }

    /**
     * Package-private fields set by the code that queues the write.
     */
    String table;
    Operation operation;
    ContentValues values;
    String whereClause;
    String[] whereArgs;
    /**
     * The single column the where clause filters on, if any; a null or empty value means the write
     * may touch any row.
     */
    String whereColumn;

    static class OperationSet {
        /**
         * Writes in the order they were added, which is the order pop returns them.
         */
        final LinkedList<OperationParas> operations = new LinkedList<>();
        final HashMap<String, WhereGroup> groupsByTable = new HashMap<>();

        static class WhereGroup {
            final HashMap<String, List<OperationParas>> listsByColumn = new HashMap<String, List<OperationParas>>();
        }

        public void add(OperationParas operation) {
            operations.add(operation);
            WhereGroup whereGroup = groupsByTable.get(operation.table);
            if (whereGroup == null) {
                whereGroup = new WhereGroup();
                groupsByTable.put(operation.table, whereGroup);
            }
            // A null or empty column is stored under "", so both cases share one list.
            String whereColumn = StringUtil.isEmpty(operation.whereColumn) ? "" :
                    operation.whereColumn;
            List<OperationParas> operationsForWhereColumn = whereGroup.listsByColumn.get(whereColumn);
            if (operationsForWhereColumn == null) {
                operationsForWhereColumn = new LinkedList<OperationParas>();
                whereGroup.listsByColumn.put(whereColumn, operationsForWhereColumn);
            }
            operationsForWhereColumn.add(operation);
        }

        OperationParas pop() {
            // LinkedList.pop throws on an empty list, so callers must check isEmpty first; the
            // null check does not cover that case.
            OperationParas operation = operations.pop();
            if (operation != null) {
                WhereGroup whereGroup = groupsByTable.get(operation.table);
                if (whereGroup != null) {
                    String whereColumn = StringUtil.isEmpty(operation.whereColumn) ? "" : operation.whereColumn;
                    List<OperationParas> operationsForWhereColumn = whereGroup.listsByColumn.get(whereColumn);
                    if (operationsForWhereColumn != null) {
                        // Removes the first matching entry; the list itself stays in the map even
                        // when it becomes empty.
                        operationsForWhereColumn.remove(operation);
                    }
                }
            }
            return operation;
        }

        public void clear() {
            operations.clear();
            groupsByTable.clear();
        }

        public boolean isEmpty() {
            return operations.isEmpty();
        }

        public int size() {
            return operations.size();
        }

        /**
         * getLast throws on an empty set.
         */
        OperationParas last() {
            return operations.getLast();
        }
    }
}
