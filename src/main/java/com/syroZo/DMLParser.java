/*
 * Turns one SQL statement into executable engine objects. parse first splits the whole text into a
 * token vector, then a recursive-descent parser walks it through the cursor pos. The first keyword
 * picks a query tree (SelectQuery, joined by BinarySQL for UNION) or one DML object. The cursor
 * and the "?" counter paramIndex are shared by every parsing method, and parsePredicate saves and
 * restores both when it backtracks. parse must run once before getStatementType, getQuery or
 * getDML return anything useful. A WORD token holds an unquoted word, a NAME a double-quoted
 * identifier, and a STRING a single-quoted literal.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses one SQL statement into a query (SQL) or an update (DML) of the engine's own classes.
 * A "?" in the text takes, in order, the values of the params table keyed by 1, 2, ...
 * (Value objects, or objects to wrap in one).
 */
public class DMLParser {

    private static final int END = 0;
    private static final int WORD = 1;
    private static final int NAME = 2;
    private static final int NUMBER = 3;
    private static final int STRING = 4;
    private static final int SYMBOL = 5;

    /**
     * The padding spaces on both ends let isName test whole words: it searches for " ORDER ", so a
     * prefix such as ORD is not treated as reserved.
     */
    private static final String RESERVED = " ALL AND AS ASC BY CROSS DESC DISTINCT FROM FULL GROUP HAVING IN INNER"
            + " INTO IS JOIN LEFT LIKE NOT NULL ON OR ORDER OUTER RIGHT SELECT SET UNION VALUES WHERE ";

    private static class Token {
        final int type;
        final String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    private final String sql;
    private final Hashtable params;
    private final Vector tokens = new Vector();
    /**
     * Index of the next unread token; peek and the accept methods read and advance it.
     */
    private int pos = 0;
    /**
     * Counts the "?" marks consumed so far, so the n-th one takes params key n.
     */
    private int paramIndex = 0;
    private int statementType = -1;
    private SQL query = null;
    private DML dml = null;

    public DMLParser(String sql) {
        this(sql, null);
    }

    public DMLParser(String sql, Hashtable params) {
        this.sql = sql;
        this.params = params;
    }

    /**
     * @return 0 for a query, 1 for an update, -1 before parse()
     */
    public int getStatementType() {
        return statementType;
    }

    public SQL getQuery() {
        return query;
    }

    public DML getDML() {
        return dml;
    }

    public void parse() throws SQLEngineException {
        // The whole statement is tokenized up front, so lexical errors such as an unclosed quote
        // surface before any grammar error.
        tokenize();
        if (isWord("SELECT")) {
            query = parseQuery();
            statementType = 0;
        } else {
            if (acceptWord("INSERT"))
                dml = parseInsert();
            else if (acceptWord("UPDATE"))
                dml = parseUpdate();
            else if (acceptWord("DELETE")) {
                expectWord("FROM");
                String table = tableName();
                dml = new DeleteDML(table, parseWhere());
            } else if (acceptWord("CREATE"))
                dml = parseCreate();
            else if (acceptWord("DROP"))
                dml = parseDrop();
            else
                throw error("SELECT, INSERT, UPDATE, DELETE, CREATE or DROP expected");
            statementType = 1;
        }
        // A single trailing semicolon is optional, and any token after it is rejected by the END
        // check below.
        acceptSymbol(";");
        if (peek().type != END)
            throw error("End of statement expected");
    }

    /**
     * Scans the text once and appends typed tokens to tokens. Whitespace only separates tokens and
     * is not kept.
     */
    private void tokenize() throws SQLEngineException {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Single quotes make a STRING literal, and double quotes make a NAME, so "order" can
            // be used as a column name despite ORDER being reserved.
            if (c == '\'' || c == '"') {
                StringBuffer b = new StringBuffer();
                while (true) {
                    i++;
                    if (i >= n)
                        throw new SQLEngineException("Unclosed quote at " + start + " in " + sql);
                    // A doubled quote stands for one quote character: for 'it''s', the second
                    // quote is skipped and the third is appended, giving it's.
                    if (sql.charAt(i) == c) {
                        if (i + 1 < n && sql.charAt(i + 1) == c)
                            i++;
                        else
                            break;
                    }
                    b.append(sql.charAt(i));
                }
                // Steps past the closing quote.
                i++;
                tokens.add(new Token(c == '\'' ? STRING : NAME, b.toString()));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
                // A number may start with a dot followed by a digit, as in .5. Digits and dots run
                // together, and an E with an optional sign and digits is then taken as an
                // exponent, as in 1.5e-3.
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
                    i++;
                if (i < n && Character.toUpperCase(sql.charAt(i)) == 'E') {
                    i++;
                    if (i < n && (sql.charAt(i) == '+' || sql.charAt(i) == '-'))
                        i++;
                    while (i < n && Character.isDigit(sql.charAt(i)))
                        i++;
                }
                tokens.add(new Token(NUMBER, sql.substring(start, i)));
            } else if (Character.isLetter(c) || c == '_') {
                // Words start with a letter or underscore and may then also contain digits and
                // dollar signs.
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'))
                    i++;
                tokens.add(new Token(WORD, sql.substring(start, i)));
            } else {
                // The two-character operators are tried first so that <= is not split into < and
                // =. Any other character outside the single-character list, such as a lone !, is
                // rejected.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">="))
                    i += 2;
                else if ("=<>+-*/(),.;?".indexOf(c) >= 0)
                    i++;
                else
                    throw new SQLEngineException("Unexpected character '" + c + "' at " + i + " in " + sql);
                tokens.add(new Token(SYMBOL, sql.substring(start, i)));
            }
        }
    }

    private Token peek() {
        return peek(0);
    }

    private Token peek(int ahead) {
        // Reading past the last token yields an END token, so lookahead never runs off the vector.
        return pos + ahead < tokens.size() ? (Token) tokens.get(pos + ahead) : new Token(END, "");
    }

    private SQLEngineException error(String message) {
        Token t = peek();
        // Errors quote the current token, or say the end was reached, and always include the whole
        // statement.
        return new SQLEngineException(message + (t.type == END ? " at the end of: " : " near '" + t.text + "' in: ") + sql);
    }

    private boolean isWord(String word) {
        return peek().type == WORD && peek().text.equalsIgnoreCase(word);
    }

    private boolean acceptWord(String word) {
        if (!isWord(word))
            return false;
        pos++;
        return true;
    }

    private void expectWord(String word) throws SQLEngineException {
        if (!acceptWord(word))
            throw error(word + " expected");
    }

    private boolean isSymbol(String symbol) {
        return peek().type == SYMBOL && peek().text.equals(symbol);
    }

    private boolean acceptSymbol(String symbol) {
        if (!isSymbol(symbol))
            return false;
        pos++;
        return true;
    }

    private void expectSymbol(String symbol) throws SQLEngineException {
        if (!acceptSymbol(symbol))
            throw error("'" + symbol + "' expected");
    }

    /**
     * @return whether the next token can be a name: a quoted one or a word that is no keyword
     */
    private boolean isName() {
        Token t = peek();
        // A quoted NAME always counts as a name, while a bare word counts only if it is not in
        // RESERVED.
        return t.type == NAME || t.type == WORD && RESERVED.indexOf(" " + t.text.toUpperCase() + " ") < 0;
    }

    private String identifier() throws SQLEngineException {
        if (!isName())
            throw error("Name expected");
        return ((Token) tokens.get(pos++)).text;
    }

    /**
     * @return a table name, whose parts may be joined by dots (a file name)
     */
    private String tableName() throws SQLEngineException {
        String name = identifier();
        // Dotted parts are glued back together, so data.csv (tokens data, ., csv) names one table.
        while (acceptSymbol("."))
            name += "." + identifier();
        return name;
    }

    /**
     * @return "column" or "table.column"
     */
    private Column columnName() throws SQLEngineException {
        String name = identifier();
        // For t.c the first identifier is the table alias, giving Column("c", "t"), and Column
        // upper-cases the name.
        return acceptSymbol(".") ? new Column(identifier(), name) : new Column(name);
    }

    private SQL parseQuery() throws SQLEngineException {
        SQL result = parseSelect();
        while (acceptWord("UNION")) {
            boolean all = acceptWord("ALL");
            // The loop makes UNION left-associative: a UNION b UNION ALL c becomes
            // BinarySQL(BinarySQL(a, b, OP_JOIN), c, OP_PASS).
            result = new BinarySQL(result, parseSelect(), all ? BinarySQL.OP_PASS : BinarySQL.OP_JOIN);
        }
        return result;
    }

    private SelectQuery parseSelect() throws SQLEngineException {
        expectWord("SELECT");
        SelectQuery s = new SelectQuery();
        s.distinct = acceptWord("DISTINCT");
        do
            s.items.add(parseSelectItem());
        while (acceptSymbol(","));
        expectWord("FROM");
        // The first table, and any table added by a comma or CROSS JOIN, gets a null
        // JoinCondition. Only explicit JOINs carry one.
        parseTableReference(s, null);
        while (true) {
            if (acceptSymbol(","))
                parseTableReference(s, null);
            else if (acceptWord("CROSS")) {
                expectWord("JOIN");
                parseTableReference(s, null);
            } else if (isWord("JOIN") || isWord("INNER") || isWord("LEFT") || isWord("RIGHT") || isWord("FULL")) {
                // LEFT, RIGHT or FULL is consumed here if present. A bare JOIN or INNER JOIN falls
                // through to INNER_JOIN.
                int type = acceptWord("LEFT") ? JoinCondition.LEFT_OUTER_JOIN : acceptWord("RIGHT") ? JoinCondition.RIGHT_OUTER_JOIN
                        : acceptWord("FULL") ? JoinCondition.FULL_OUTER_JOIN : JoinCondition.INNER_JOIN;
                if (type == JoinCondition.INNER_JOIN)
                    acceptWord("INNER");
                else
                    acceptWord("OUTER");
                expectWord("JOIN");
                JoinCondition join = new JoinCondition(type);
                parseTableReference(s, join);
                expectWord("ON");
                // ON accepts only column = column pairs joined by AND, and each pair is added to
                // the same JoinCondition.
                do {
                    Column left = columnName();
                    expectSymbol("=");
                    join.add(left, columnName());
                } while (acceptWord("AND"));
            } else
                break;
        }
        s.where = parseWhere();
        if (acceptWord("GROUP")) {
            expectWord("BY");
            s.groupBy = new Columns();
            do
                s.groupBy.add(columnName());
            while (acceptSymbol(","));
        }
        if (acceptWord("HAVING"))
            s.having = parseCondition();
        if (acceptWord("ORDER")) {
            expectWord("BY");
            s.orderBy = parseOrder();
        }
        return s;
    }

    private Expression parseSelectItem() throws SQLEngineException {
        if (acceptSymbol("*"))
            return new TemplateColumns();
        // Three-token lookahead recognizes t.*, and the skip below steps over the dot and the star
        // after the template name.
        if (isName() && peek(1).text.equals(".") && peek(2).text.equals("*")) {
            String template = identifier();
            pos += 2;
            return new TemplateColumns(template);
        }
        Expression e = parseExpression();
        // An alias may follow with or without AS. In SELECT a b FROM t, b becomes the alias, while
        // FROM, being reserved, ends the item.
        if (acceptWord("AS") || isName())
            e.setAlias(identifier());
        return e;
    }

    private void parseTableReference(SelectQuery s, JoinCondition join) throws SQLEngineException {
        String name = tableName();
        // A table without an alias is known by its own name.
        String alias = acceptWord("AS") || isName() ? identifier() : name;
        // These three vectors grow together, so index i in each describes the same table
        // reference.
        s.tableNames.add(name);
        s.tableAliases.add(alias);
        s.joins.add(join);
    }

    private SortItems parseOrder() throws SQLEngineException {
        SortItems items = new SortItems();
        // Set once any item is a column name. Together with SortItems.isByPosition, it decides
        // when to raise the error below.
        boolean byColumn = false;
        do {
            if (peek().type == NUMBER)
                items.add(Integer.parseInt(expectNumber()), ascending());
            else {
                byColumn = true;
                items.add(columnName(), ascending());
            }
        } while (acceptSymbol(","));
        if (byColumn && items.isByPosition())
            throw error("ORDER BY takes either column names or positions");
        return items;
    }

    private boolean ascending() {
        if (acceptWord("DESC"))
            return false;
        acceptWord("ASC");
        return true;
    }

    private Vector parseWhere() throws SQLEngineException {
        Vector conditions = new Vector();
        if (acceptWord("WHERE")) {
            Condition c = parseCondition();
            // A top-level AND is flattened into its parts: WHERE a = 1 AND b = 2 yields two
            // conditions. A single condition or an OR yields one, and no WHERE yields an empty
            // vector.
            if (c instanceof LogicalCondition && ((LogicalCondition) c).type == LogicalCondition.AND)
                conditions.addAll(((LogicalCondition) c).conditions);
            else
                conditions.add(c);
        }
        return conditions;
    }

    private Condition parseCondition() throws SQLEngineException {
        return parseLogical(LogicalCondition.OR);
    }

    private Condition parseLogical(int type) throws SQLEngineException {
        Vector parts = new Vector();
        // Precedence runs OR, then AND, then NOT: a OR b AND c becomes OR[a, AND[b, c]]. A list
        // with one part is returned unwrapped.
        do
            parts.add(type == LogicalCondition.OR ? parseLogical(LogicalCondition.AND) : parseNot());
        while (acceptWord(type == LogicalCondition.OR ? "OR" : "AND"));
        return parts.size() == 1 ? (Condition) parts.get(0) : new LogicalCondition(type, parts);
    }

    private Condition parseNot() throws SQLEngineException {
        if (!acceptWord("NOT"))
            return parsePredicate();
        Vector parts = new Vector();
        // Recursion lets NOT repeat, so NOT NOT x nests two NOT conditions.
        parts.add(parseNot());
        return new LogicalCondition(LogicalCondition.NOT, parts);
    }

    private Condition parsePredicate() throws SQLEngineException {
        // A parenthesis not opening a subquery may start either a grouped condition or an
        // arithmetic expression such as (a + b) > 3. The condition reading is tried first.
        if (isSymbol("(") && !(peek(1).type == WORD && peek(1).text.equalsIgnoreCase("SELECT"))) {
            // Both the cursor and the parameter counter are saved: otherwise a ? inside the
            // parentheses would be counted twice when the text is parsed again as an expression.
            int savedPos = pos, savedParam = paramIndex;
            try {
                pos++;
                Condition c = parseCondition();
                expectSymbol(")");
                Token t = peek();
                // If an operator, IS, LIKE, NOT or IN follows the closing parenthesis, the
                // parenthesized part was the left operand of a larger predicate, so the code falls
                // back.
                if (!(t.type == SYMBOL && "=<>!=<=>=+-*/".indexOf(t.text) >= 0 || isWord("IS") || isWord("LIKE") || isWord("NOT") || isWord("IN")))
                    return c;
            } catch (SQLEngineException e) {
                // a parenthesized expression, not a condition
            }
            // Reached after a failed attempt or an operand-looking follow-up, so the same tokens
            // are parsed again as an expression.
            pos = savedPos;
            paramIndex = savedParam;
        }
        Expression left = parseExpression();
        if (acceptWord("IS")) {
            boolean negated = acceptWord("NOT");
            expectWord("NULL");
            return new NullCondition(left, negated);
        }
        boolean negated = acceptWord("NOT");
        if (acceptWord("LIKE")) {
            // The pattern must be a string literal or a ? parameter, and a null parameter value is
            // rejected below.
            Value pattern = peek().type == STRING ? new Value(((Token) tokens.get(pos++)).text) : isSymbol("?") ? parameter() : null;
            if (pattern == null || pattern.isNull())
                throw error("LIKE pattern expected");
            return new LikeCondition(left, pattern.getString(), negated);
        }
        if (acceptWord("IN")) {
            expectSymbol("(");
            if (!isWord("SELECT"))
                throw error("Subquery expected");
            // IN accepts only a subquery, and the closing parenthesis is required after it.
            Condition c = new InSubqueryCond(left, new SubqueryFunc(parseQuery()));
            expectSymbol(")");
            if (!negated)
                return c;
            // NOT IN is expressed as NOT wrapped around the IN condition.
            Vector parts = new Vector();
            parts.add(c);
            return new LogicalCondition(LogicalCondition.NOT, parts);
        }
        // A NOT not followed by LIKE or IN has nothing it can negate here.
        if (negated)
            throw error("LIKE or IN expected");
        Token t = peek();
        if (t.type != SYMBOL || !(t.text.equals("=") || t.text.equals("<>") || t.text.equals("!=") || t.text.equals("<")
                || t.text.equals(">") || t.text.equals("<=") || t.text.equals(">=")))
            throw error("Comparison expected");
        // The operator token is consumed before the right side is parsed. CompareCondition then
        // folds != into <>.
        pos++;
        return new CompareCondition(left, t.text, parseExpression());
    }

    private Expression parseExpression() throws SQLEngineException {
        Expression left = parseTerm();
        while (true) {
            // Plus and minus map to operator codes 2 and 3. The loop makes them left-associative:
            // a - b - c becomes chain(chain(a, 3, b), 3, c).
            int op = acceptSymbol("+") ? 2 : acceptSymbol("-") ? 3 : 0;
            if (op == 0)
                return left;
            left = chain(left, op, parseTerm());
        }
    }

    private Expression parseTerm() throws SQLEngineException {
        Expression left = parseFactor();
        while (true) {
            int op = acceptSymbol("*") ? 4 : acceptSymbol("/") ? 5 : 0;
            if (op == 0)
                return left;
            left = chain(left, op, parseFactor());
        }
    }

    /**
     * @return "left op right", evaluated left first (see Value.execInstr for the operators)
     */
    private static Expression chain(Expression left, int op, Expression right) {
        // The left operand heads the chain, with the right operand as next and the operator code
        // in op.
        ChainedOperation c = new ChainedOperation(left);
        c.next = right;
        c.op = op;
        return c;
    }

    private Expression parseFactor() throws SQLEngineException {
        Token t = peek();
        if (acceptSymbol("-"))
            return peek().type == NUMBER ? number("-" + ((Token) tokens.get(pos++)).text) : chain(new ConstantValue(0), 3, parseFactor());
        if (t.type == NUMBER) {
            pos++;
            return number(t.text);
        }
        if (t.type == STRING) {
            pos++;
            return new ConstantValue(t.text);
        }
        if (isSymbol("?"))
            return new ConstantValue(parameter());
        if (acceptSymbol("(")) {
            // Parentheses hold either a scalar subquery or a nested expression.
            Expression e = isWord("SELECT") ? new SubqueryFunc(parseQuery()) : parseExpression();
            expectSymbol(")");
            return e;
        }
        // A bare NULL literal is a null value of kind 0.
        if (acceptWord("NULL"))
            return new ConstantValue(Value.createNullValue(0));
        // A word directly followed by ( is a function call. The skip passes the name and the
        // parenthesis, and the closing one is expected after the arguments.
        if (t.type == WORD && peek(1).text.equals("(")) {
            pos += 2;
            Expression e = parseFunction(t.text);
            expectSymbol(")");
            return e;
        }
        return new ColumnRef(columnName());
    }

    private Expression number(String text) throws SQLEngineException {
        try {
            // A dot or exponent makes a double. Otherwise the value is parsed as a long and kept
            // as an int when it fits: 5 becomes int 5, and 3000000000 stays long. A value beyond
            // the long range ends in a "Bad number" error.
            if (text.indexOf('.') >= 0 || text.toUpperCase().indexOf('E') >= 0)
                return new ConstantValue(Double.parseDouble(text));
            long l = Long.parseLong(text);
            return l == (int) l ? new ConstantValue((int) l) : new ConstantValue(l);
        } catch (NumberFormatException e) {
            throw error("Bad number " + text);
        }
    }

    private Value parameter() throws SQLEngineException {
        // Consumes the ? token and advances the counter, so the first ? reads params key 1.
        pos++;
        paramIndex++;
        Object value = params == null ? null : params.get(Integer.valueOf(paramIndex));
        if (value == null)
            throw error("No value for parameter " + paramIndex);
        // Raw objects are wrapped in a Value, and Value objects are used as given.
        return value instanceof Value ? (Value) value : new Value(value);
    }

    /**
     * @return COUNT, SUM, AVG, MAX, or a function registered with Catalog.registerFunction
     */
    private Expression parseFunction(String name) throws SQLEngineException {
        try {
            // The built-in aggregates are matched case-insensitively. COUNT(*) counts rows, while
            // COUNT(expr) and COUNT(DISTINCT expr) take an expression.
            switch (name.toUpperCase()) {
                case "COUNT":
                    if (acceptSymbol("*"))
                        return new RowCountFunction();
                    return new CountRows(acceptWord("DISTINCT") ? new DistinctFilter(parseExpression()) : parseExpression());
                case "SUM":
                    return new Accumulator(parseExpression());
                case "AVG":
                    return new RunningAggregate(parseExpression());
                case "MAX":
                    return new MaxAggregate(parseExpression());
            }
            // Any other name is looked up in the catalog. A Class entry must extend AbstractFunc
            // and is built with its no-argument constructor, and any other entry is used as a
            // String to build a MethodCallFunc.
            Object function = Catalog.getFunctionValue(name);
            AbstractFunc f;
            if (function instanceof Class) {
                if (!AbstractFunc.class.isAssignableFrom((Class) function))
                    throw error(((Class) function).getName() + " is no function class");
                f = (AbstractFunc) ((Class) function).getDeclaredConstructor().newInstance();
            } else
                f = new MethodCallFunc((String) function);
            // setName also resets the alias to the function name, as AbstractFunc.setName shows.
            f.setName(name);
            // An immediate ) means a call with no arguments, and that parenthesis is consumed by
            // parseFactor.
            if (!isSymbol(")"))
                do
                    f.addArgument(parseExpression());
                while (acceptSymbol(","));
            return f;
        } catch (SQLEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLEngineException(e.getMessage());
        }
    }

    private DML parseInsert() throws SQLEngineException {
        expectWord("INTO");
        String table = tableName();
        Columns columns = null;
        // The column list is optional. Without it, InsertDML gets only the values and the table.
        if (acceptSymbol("(")) {
            columns = new Columns();
            do
                columns.add(new Column(identifier()));
            while (acceptSymbol(","));
            expectSymbol(")");
        }
        // INSERT INTO t SELECT ... copies a query's rows. Otherwise exactly one VALUES row of
        // expressions follows.
        if (isWord("SELECT"))
            return new InsertQueryDML(table, columns, parseQuery());
        expectWord("VALUES");
        expectSymbol("(");
        Vector values = new Vector();
        do
            values.add(parseExpression());
        while (acceptSymbol(","));
        expectSymbol(")");
        return columns == null ? new InsertDML(values, table) : new InsertDML(columns, values, table);
    }

    private DML parseUpdate() throws SQLEngineException {
        String table = tableName();
        expectWord("SET");
        Vector assignments = new Vector();
        do {
            Column column = columnName();
            expectSymbol("=");
            assignments.add(new UpdateAssignment(column, parseExpression()));
        } while (acceptSymbol(","));
        // The WHERE conditions come back flattened as in parseWhere, the same as for DELETE.
        return new UpdateDML(table, assignments, parseWhere());
    }

    private DML parseCreate() throws SQLEngineException {
        Columns columns = new Columns();
        // CREATE HASH INDEX lists bare column names. CREATE TABLE pairs each name with a type
        // word.
        if (acceptWord("HASH")) {
            expectWord("INDEX");
            String index = identifier();
            expectWord("ON");
            String table = tableName();
            expectSymbol("(");
            do
                columns.add(new Column(identifier()));
            while (acceptSymbol(","));
            expectSymbol(")");
            return new CreateHashIndexDML(index, table, columns);
        }
        expectWord("TABLE");
        String table = tableName();
        expectSymbol("(");
        do {
            Column column = new Column(identifier());
            // The type word is read as an identifier and mapped to a value kind. An unknown word
            // gives -1.
            int kind = Column.getKindFromTypeName(identifier());
            if (kind == -1) {
                // Steps back onto the type word so the error message quotes it.
                pos--;
                throw error("Unknown column type");
            }
            column.setKind(kind);
            // BOOLEAN and BIT get kind 11 with class Boolean, which makes Column.getSQLType report
            // Types.BOOLEAN.
            if (kind == 11)
                column.setColumnClass(Boolean.class);
            // An optional size follows the type, as in VARCHAR(20) or DECIMAL(10, 2), with the
            // second number stored as the decimal count.
            if (acceptSymbol("(")) {
                column.setLength(Integer.parseInt(expectNumber()));
                if (acceptSymbol(","))
                    column.setDecimalCount(Integer.parseInt(expectNumber()));
                expectSymbol(")");
            }
            columns.add(column);
        } while (acceptSymbol(","));
        expectSymbol(")");
        return new CreateTableDML(table, columns);
    }

    private String expectNumber() throws SQLEngineException {
        if (peek().type != NUMBER)
            throw error("Number expected");
        return ((Token) tokens.get(pos++)).text;
    }

    private DML parseDrop() throws SQLEngineException {
        if (acceptWord("HASH")) {
            expectWord("INDEX");
            return new DropHashIndexDML(identifier());
        }
        expectWord("TABLE");
        String table = tableName();
        // DROP TABLE t FROM CACHE builds a distinct statement class from a plain DROP TABLE t.
        if (acceptWord("FROM")) {
            expectWord("CACHE");
            return new DropTableDMLFromCache(table);
        }
        return new DropTableDML(table);
    }
}
