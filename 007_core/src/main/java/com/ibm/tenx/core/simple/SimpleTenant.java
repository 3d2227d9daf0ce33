package com.ibm.tenx.core.simple;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.file.IFile;

import java.util.Collection;
import java.util.Locale;

/**
 * Tenant with only a name. The no-argument form is named "Unnamed".
 */
public class SimpleTenant
implements Tenant {
    private String _name;

    public SimpleTenant() {
        this("Unnamed");
    }

    public SimpleTenant(String name) {
        _name = name;
    }

    public Object getId() {
        // The ID is the name
        return _name;
    }

    public String getName() {
        return _name;
    }

    public Collection<Currency> getCurrencies() {
        // None of its own; a Context then falls back to its base currency
        return null;
    }

    public Collection<Locale> getLocales() {
        // None of its own; a Context then falls back to the JVM default locale
        return null;
    }

    @Override
    public IFile getHome() {
        // This tenant has no home file, so callers get null.
        return null;
    }
}
