package com.syroZo;

import java.util.Vector;

/**
 * A function of an SQL statement over the values of its arguments. A function class registered
 * with Catalog.registerFunction extends it and implements exec, reading its arguments through
 * getArgumentCount and getArgumentValue.
 */
public abstract class AbstractFunc extends Expression {

    private String name = "";
    private String alias = "";
    private final Vector arguments = new Vector();

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
        this.alias = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    void addArgument(Expression argument) {
        arguments.add(argument);
    }

    public int getArgumentCount() {
        return arguments.size();
    }

    /**
     * @return the value of the argument at a 0-based position for a record
     */
    public Value getArgumentValue(int i, SQLTable table, Record record) throws Exception {
        return ((Expression) arguments.get(i)).exec(table, record);
    }

    public void reset() {
        resetAllFunc(arguments);
        super.reset();
    }

    Vector collectNodes(int kind) {
        Vector nodes = next == null ? new Vector() : next.collectNodes(kind);
        for (int i = 0; i < arguments.size(); i++)
            nodes.addAll(((Expression) arguments.get(i)).collectNodes(kind));
        return nodes;
    }
}
