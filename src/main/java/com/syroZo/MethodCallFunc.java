/*
 * Calls a public static Java method, named by a dotted name, on each evaluation. The arguments are
 * evaluated first, their value classes pick the best-fitting overload, and the method's result is
 * wrapped as a Value.
 */
package com.syroZo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The call of a function registered as "package.Class.method": the public static method of that
 * name whose parameter types fit the classes of the argument values (an exact class fits better
 * than a super class).
 */
class MethodCallFunc extends AbstractFunc {

    private final String className;
    private final String methodName;

    MethodCallFunc(String classAndMethod) {
        // The split is at the last dot, so "pkg.Util.pad" gives class "pkg.Util" and method "pad".
        // A name with no dot makes substring throw an exception.
        int pos = classAndMethod.lastIndexOf('.');
        className = classAndMethod.substring(0, pos);
        methodName = classAndMethod.substring(pos + 1);
    }

    public Value exec(SQLTable table, Record record) throws Exception {
        Object[] args = new Object[getArgumentCount()];
        Class[] classes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Value v = getArgumentValue(i, table, record);
            // A null argument is passed as Java null, but its value class still counts in choosing
            // the overload.
            args[i] = v.isNull() ? null : v.getObject();
            classes[i] = v.getValueClass();
        }
        Method method = findMethod(Class.forName(className), classes);
        Object result;
        try {
            result = method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new SQLEngineException(methodName + ": " + e.getCause().getMessage());
        }
        // A null result becomes a null value of the kind that matches the declared return type.
        return result == null ? Value.createNullValue(Value.kindOf(method.getReturnType())) : new Value(result);
    }

    private Method findMethod(Class c, Class[] classes) throws SQLEngineException {
        Method best = null;
        int bestScore = -1;
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            Class[] params = m.getParameterTypes();
            if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers()) || params.length != classes.length)
                continue;
            // Each parameter scores 1 for an exact class match and 0 for a super type or interface
            // of the argument's class. A parameter that cannot take its argument rules the method
            // out. For arguments (Integer, String), f(Integer, String) scores 2 and beats
            // f(Number, Object), which scores 0.
            int score = 0;
            for (int k = 0; k < params.length && score >= 0; k++) {
                if (params[k] == classes[k])
                    score++;
                else if (!params[k].isAssignableFrom(classes[k]))
                    score = -1;
            }
            // Only a strictly higher score replaces the best, so on a tie the method that
            // getMethods listed first wins.
            if (score > bestScore) {
                best = m;
                bestScore = score;
            }
        }
        if (best == null)
            throw new SQLEngineException("No method " + className + "." + methodName + " takes " + classes.length + " such arguments");
        return best;
    }
}
