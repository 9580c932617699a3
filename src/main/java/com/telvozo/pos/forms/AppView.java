package com.telvozo.pos.forms;

/** What the POS hands to its panels. */
public interface AppView {

    /** The data-logic bean of that class name. */
    Object getBean(String beanfactory) throws BeanFactoryException;
}
