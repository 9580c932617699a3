/*
 * Script evaluator: values bound by put, source run by eval.
 */
package com.telvozo.pos.scripting;

import com.telvozo.basic.BasicException;

public interface ScriptEngine {

    void put(String key, Object value);

    Object eval(String src) throws BasicException;
}
