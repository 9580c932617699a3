/*
 * Declares a factory with an init step that takes an AppView and a getBean accessor.
 */
package com.telvozo.pos.forms;

public interface BeanFactoryApp {

    void init(AppView app) throws BeanFactoryException;

    Object getBean();
}
