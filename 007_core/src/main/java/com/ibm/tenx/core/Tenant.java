package com.ibm.tenx.core;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.file.IFile;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * Representation of an active tenant within the system
 */
public interface Tenant extends Serializable {

    /**
     * @return the tenant ID
     */
    Object getId();

    /**
     * @return the tenant name
     */
    String getName();

    /**
     * @return the currencies available to the tenant
     */
    Collection<Currency> getCurrencies();

    /**
     * This method returns the locales available to the tenant
     *
     * @return the locales available to the tenant
     */
    Collection<Locale> getLocales();

    /**
     * @return the home directory for the tenant. This could be a path to a
     *         directory that does not exist. Null should be returned if the
     *         tenant does not explicitly specify a home directory and instead
     *         rely on some other mechanism for operating the home directory for
     *         that tenant.
     */
    IFile getHome();
}
