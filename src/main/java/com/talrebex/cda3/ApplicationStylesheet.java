/*
 * Adds nothing to TiStylesheet; Application installs an instance during startup.
 */
package com.talrebex.cda3;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet
{
}
