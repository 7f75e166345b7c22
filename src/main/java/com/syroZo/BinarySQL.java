package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a Binary SQL query
 * There are two types of "binary" SQL queries: Joins and
 * compositions
 */
class BinarySQL extends SQL  {

    SQL left, right;
    int op;

    static final int OP_JOIN = 0;
    static final int OP_PASS = 1;

    BinarySQL(SQL left, SQL right, int op)    {
        this.left = left;
        this.right = right;
        this.op = op;
    }


    /**
     * Executes both queries and combines their results according to op.
     * @throws Exception
     */
    SQLTable execute(Catalog cat)
        throws Exception   {

        SQLTable outTable = null;
        SQLTable leftTable = left.execute(cat);
        SQLTable rightTable = right.execute(cat);

        switch(op)   {

            case OP_JOIN:

                leftTable.addCompatibleTable(rightTable);
                outTable = leftTable.distinct();
                break;

            case OP_PASS:

                    leftTable.addCompatibleTable(rightTable);
                    outTable = leftTable;
                break;
        }
        return outTable;
    }

    public Set getUsedTableNames()    {
        HashSet tblNames = (HashSet) left.getUsedTableNames();
        tblNames.addAll(right.getUsedTableNames());
        return tblNames;
    }

}
