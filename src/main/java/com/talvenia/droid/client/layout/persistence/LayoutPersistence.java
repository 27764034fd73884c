package com.talvenia.droid.client.layout.persistence;

import com.talvenia.droid.client.layout.Layout;
import com.talvenia.platform.data.persistence.PersistenceException;

import java.util.List;

/**
 * LayoutPersistence is in charge of manage persistence of Layouts.
 */
public interface LayoutPersistence {

    /**
     * Allows to retrieve a layout from persistence
     * @param name Name of the layout.
     * @return Layout
     * @throws PersistenceException
     */
    Layout retrieveLayout(final String name) throws PersistenceException;

    /**
     * Allows to save a layout on persistence.
     * @param layout Layout to save.
     * @return A boolean indicating if the operation was performed or not.
     * @throws PersistenceException
     */
    boolean saveLayout(final Layout layout) throws PersistenceException;

    /**
     * Allows to delete a layout.
     * @param name Name of the layout.
     * @return A boolean indicating if the operation was performed or not.
     * @throws PersistenceException
     */
    boolean deleteLayout(final String name) throws PersistenceException;

    /**
     * Retrieves all the names of the layotus.
     * @return List of Layuot names.
     * @throws PersistenceException
     */
    List<String> retrieveAllLayoutNames() throws PersistenceException;

}
